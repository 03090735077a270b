/*
 * Counts, for each month end, the households in the territory by answer to each
 * household-registration question, plus two yes/no indicators. In each month, load runs one
 * grouped query per question and one sum query for both indicators, all with the same refusal-0
 * filter. completar then merges rows with the same answer and month, adds zero rows for months in
 * which an answer is missing, and sorts the rows by question and answer. DTOComparator lets
 * callers order the resulting rows, optionally also by month.
 */
package br.gov.alnovex.report.business.impl.consolidado.cadastro;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoAbastecimentoAgua.tbDimTipoAbastecimentoAgua;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoAcessoDomicilio.tbDimTipoAcessoDomicilio;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoDestinoLixo.tbDimTipoDestinoLixo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoDomicilio.tbDimTipoDomicilio;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoEscoamentoSanitario.tbDimTipoEscoamentoSanitario;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoLocalizacao.tbDimTipoLocalizacao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoMaterialParede.tbDimTipoMaterialParede;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoOrigemEnergiaEletrica.tbDimTipoOrigemEnergiaEletrica;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoSituacaoMoradia.tbDimTipoSituacaoMoradia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoTratamentoAgua.tbDimTipoTratamentoAgua;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;

import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.RelatorioConsolidadoForm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Domicílios: situação de moradia e saneamento. Em cada mês, os domicílios no território por
 * resposta de cada pergunta do cadastro domiciliar.
 */
@Component
public class QueryRelatorioCadastroIndividualDomicilios extends QueryRelatorioCadastroIndividualBase {

	/**
	 * Ids 1 to 10 give the questions' order in the panel. Each entry pairs the fact column with
	 * its dimension table, key and text, so contar's left join turns codes into descriptions. A
	 * null code becomes ID_DIM_NAO_INFORMADO. A code with no matching text keeps its code but
	 * shows "Não informado".
	 */
	private static final List<Pergunta> PERGUNTAS = List.of(
			new Pergunta(1L, "Situação de moradia", tbFatCadDomiciliar.coDimTipoSituacaoMoradia, tbDimTipoSituacaoMoradia,
					tbDimTipoSituacaoMoradia.coSeqDimTipoSituacaoMoradia, tbDimTipoSituacaoMoradia.dsTipoSituacaoMoradia),
			new Pergunta(2L, "Localização", tbFatCadDomiciliar.coDimTipoLocalizacao, tbDimTipoLocalizacao,
					tbDimTipoLocalizacao.coSeqDimTipoLocalizacao, tbDimTipoLocalizacao.dsTipoLocalizacao),
			new Pergunta(3L, "Tipo de domicílio", tbFatCadDomiciliar.coDimTipoDomicilio, tbDimTipoDomicilio,
					tbDimTipoDomicilio.coSeqDimTipoDomicilio, tbDimTipoDomicilio.dsTipoDomicilio),
			new Pergunta(4L, "Acesso ao domicílio", tbFatCadDomiciliar.coDimTipoAcessoDomicilio, tbDimTipoAcessoDomicilio,
					tbDimTipoAcessoDomicilio.coSeqDimTipoAcessoDomicilio, tbDimTipoAcessoDomicilio.dsTipoAcessoDomicilio),
			new Pergunta(5L, "Material predominante das paredes", tbFatCadDomiciliar.coDimTipoMaterialParede, tbDimTipoMaterialParede,
					tbDimTipoMaterialParede.coSeqDimTipoMaterialParede, tbDimTipoMaterialParede.dsTipoMaterialParede),
			new Pergunta(6L, "Abastecimento de água", tbFatCadDomiciliar.coDimTipoAbastecimentoAgua, tbDimTipoAbastecimentoAgua,
					tbDimTipoAbastecimentoAgua.coSeqDimTipoAbastecimentoAgua, tbDimTipoAbastecimentoAgua.dsTipoAbastecimentoAgua),
			new Pergunta(7L, "Água para consumo", tbFatCadDomiciliar.coDimTipoTratamentoAgua, tbDimTipoTratamentoAgua,
					tbDimTipoTratamentoAgua.coSeqDimTipoTratamentoAgua, tbDimTipoTratamentoAgua.dsTipoTratamentoAgua),
			new Pergunta(8L, "Escoamento do banheiro ou sanitário", tbFatCadDomiciliar.coDimTipoEscoamentoSanitar, tbDimTipoEscoamentoSanitario,
					tbDimTipoEscoamentoSanitario.coSeqDimTipoEscoamentoSanitario, tbDimTipoEscoamentoSanitario.dsTipoEscoamentoSanitario),
			new Pergunta(9L, "Destino do lixo", tbFatCadDomiciliar.coDimTipoDestinoLixo, tbDimTipoDestinoLixo,
					tbDimTipoDestinoLixo.coSeqDimTipoDestinoLixo, tbDimTipoDestinoLixo.dsTipoDestinoLixo),
			new Pergunta(10L, "Origem da energia elétrica", tbFatCadDomiciliar.coDimTipoOrigemEnergEletr, tbDimTipoOrigemEnergiaEletrica,
					tbDimTipoOrigemEnergiaEletrica.coSeqDimTipoOrigemEnergiaEletrica, tbDimTipoOrigemEnergiaEletrica.dsTipoOrigemEnergiaEletrica));

	/**
	 * Ids 11 and 12 continue after the questions, so these rows sort after them. Each indicator
	 * sums a 0/1 column, so its quantity is the number of households marked 1. Only the "Sim"
	 * answer gets a row.
	 */
	private static final List<Indicador> INDICADORES = List.of(
			new Indicador(11L, 1L, "Disponibilidade de energia elétrica", "Sim", tbFatCadDomiciliar.stDispEnergia),
			new Indicador(12L, 1L, "Animais no domicílio", "Sim", tbFatCadDomiciliar.stAnimalDomiciliar));

	public List<DTO> load(RelatorioConsolidadoForm form, List<Long> meses) {
		List<DTO> itens = new ArrayList<>();
		for (Long mes : meses) {
			for (Pergunta pergunta : PERGUNTAS) {
				// Refusal 0 selects the households present in the territory, not the refusal
				// records.
				contar(itens, DTO::new, mes, tbFatCadDomiciliar, domicilios(form, mes, 0), pergunta);
			}
			somar(itens, DTO::new, mes, tbFatCadDomiciliar, domicilios(form, mes, 0), INDICADORES);
		}
		// Indicator rows exist for every month already. An answer that appears in some months gets
		// 0 in the others, but an answer absent in every month gets no row at all.
		return completar(itens, meses, DTO::new);
	}

	public static class DTO extends ItemDTO {
	}

	/**
	 * Agrupa por pergunta e resposta; com comparaData, ordena também pelo mês.
	 */
	public static class DTOComparator implements Comparator<DTO> {

		private final Comparator<ItemDTO> comparator;

		public DTOComparator(boolean comparaData) {
			// ORDEM_ITENS compares idDescricao and then idSubDescricao. With comparaData, rows of
			// the same question and answer are then ordered by month end, so 20240131 comes before
			// 20240229.
			this.comparator = comparaData ? ORDEM_ITENS.thenComparing(ItemDTO::getData) : ORDEM_ITENS;
		}

		@Override
		public int compare(DTO o1, DTO o2) {
			return comparator.compare(o1, o2);
		}
	}
}
