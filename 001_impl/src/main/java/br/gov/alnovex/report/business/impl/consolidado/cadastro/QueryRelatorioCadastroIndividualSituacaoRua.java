/*
 * For each month end, narrows the citizens in the territory to those flagged as living on the
 * street, then counts them and their answers. somar totals fifteen 0/1 indicators in one query,
 * and contar groups each of the two dimension questions; both use the same filter. completar then
 * fills missing months with 0 and sorts by question and answer ids, which interleaves the two
 * sources in question order.
 */
package br.gov.alnovex.report.business.impl.consolidado.cadastro;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimFrequenciaAlimentacao.tbDimFrequenciaAlimentacao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTempoMoradorRua.tbDimTempoMoradorRua;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;

import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.RelatorioConsolidadoForm;

import com.querydsl.core.types.dsl.BooleanExpression;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Situação de rua: em cada mês, os cidadãos no território em situação de rua, e entre eles as
 * respostas das perguntas sobre essa situação.
 */
@Component
public class QueryRelatorioCadastroIndividualSituacaoRua extends QueryRelatorioCadastroIndividualBase {

	/**
	 * Ids 2 and 5 are skipped here because they belong to PERGUNTAS, so after sorting the rows
	 * follow questions 1 to 10. Questions 6 and 10 use one column per option, so a person can
	 * count under several options of the same question.
	 */
	private static final List<Indicador> INDICADORES = List.of(
			new Indicador(1L, 1L, "Em situação de rua", "Sim", tbFatCadIndividual.stMoradorRua),
			new Indicador(3L, 1L, "Recebe algum benefício", "Sim", tbFatCadIndividual.stRecebeBeneficio),
			new Indicador(4L, 1L, "Possui referência familiar", "Sim", tbFatCadIndividual.stReferenciaFamiliar),
			new Indicador(6L, 1L, "Origem da alimentação", "Restaurante popular", tbFatCadIndividual.stOrigAlimenRestaurantePop),
			new Indicador(6L, 2L, "Origem da alimentação", "Doação de restaurante", tbFatCadIndividual.stOrigAlimenDoacaoRest),
			new Indicador(6L, 3L, "Origem da alimentação", "Doação de grupo religioso", tbFatCadIndividual.stOrigAlimenDoacaoReli),
			new Indicador(6L, 4L, "Origem da alimentação", "Doação de popular", tbFatCadIndividual.stOrigAlimenDoacaoPopular),
			new Indicador(6L, 5L, "Origem da alimentação", "Outras", tbFatCadIndividual.stOrigAlimenOutros),
			new Indicador(7L, 1L, "Acompanhado por outra instituição", "Sim", tbFatCadIndividual.stAcompanhadoInstituicao),
			new Indicador(8L, 1L, "Visita algum familiar com frequência", "Sim", tbFatCadIndividual.stVisitaFamiliarFrequente),
			new Indicador(9L, 1L, "Tem acesso a higiene pessoal", "Sim", tbFatCadIndividual.stHigienePessoalAcesso),
			new Indicador(10L, 1L, "Higiene pessoal", "Banho", tbFatCadIndividual.stHigPessBanho),
			new Indicador(10L, 2L, "Higiene pessoal", "Acesso ao sanitário", tbFatCadIndividual.stHigPessSanitario),
			new Indicador(10L, 3L, "Higiene pessoal", "Higiene bucal", tbFatCadIndividual.stHigPessHigieneBucal),
			new Indicador(10L, 4L, "Higiene pessoal", "Outras", tbFatCadIndividual.stHigPessOutros));

	private static final List<Pergunta> PERGUNTAS = List.of(
			new Pergunta(2L, "Tempo em situação de rua", tbFatCadIndividual.coDimTempoMoradorRua, tbDimTempoMoradorRua,
					tbDimTempoMoradorRua.coSeqDimTempoMoradorRua, tbDimTempoMoradorRua.dsTempoMoradorRua),
			new Pergunta(5L, "Quantas vezes se alimenta ao dia", tbFatCadIndividual.coDimFrequenciaAlimentacao, tbDimFrequenciaAlimentacao,
					tbDimFrequenciaAlimentacao.coSeqDimFrequenciaAlimentacao, tbDimFrequenciaAlimentacao.dsFrequenciaAlimentacao));

	public List<DTO> load(RelatorioConsolidadoForm form, List<Long> meses) {
		List<DTO> itens = new ArrayList<>();
		for (Long mes : meses) {
			// Requiring stMoradorRua = 1 makes indicator 1 equal to the number of filtered rows,
			// so every other count is a subset of that group.
			BooleanExpression emSituacaoDeRua = individuos(form, mes).and(tbFatCadIndividual.stMoradorRua.eq(1));
			somar(itens, DTO::new, mes, tbFatCadIndividual, emSituacaoDeRua, INDICADORES);
			for (Pergunta pergunta : PERGUNTAS) {
				contar(itens, DTO::new, mes, tbFatCadIndividual, emSituacaoDeRua, pergunta);
			}
		}
		// An answer to the two dimension questions that appears in no month gets no row.
		return completar(itens, meses, DTO::new);
	}

	public static class DTO extends ItemDTO {
	}
}
