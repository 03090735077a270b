/*
 * Counts, for each month end, the citizens in the territory flagged with a disability in general
 * and with each kind. It sums seven 0/1 columns in a single query per month, using the individuos
 * filter.
 */
package br.gov.alnovex.report.business.impl.consolidado.cadastro;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;

import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.RelatorioConsolidadoForm;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Pessoas com deficiência: em cada mês, os cidadãos no território com alguma deficiência e com
 * cada uma.
 */
@Component
public class QueryRelatorioCadastroIndividualPessoasDeficiencia extends QueryRelatorioCadastroIndividualBase {

	/**
	 * Sub-description 0 with a null answer text marks each of these as a single-value row. Each
	 * kind is its own column, so a person flagged with several kinds counts in each of them.
	 */
	private static final List<Indicador> INDICADORES = List.of(
			new Indicador(1L, 0L, "Pessoas com deficiência", null, tbFatCadIndividual.stDeficiencia),
			new Indicador(2L, 0L, "Auditiva", null, tbFatCadIndividual.stDefiAuditiva),
			new Indicador(3L, 0L, "Visual", null, tbFatCadIndividual.stDefiVisual),
			new Indicador(4L, 0L, "Intelectual/Cognitiva", null, tbFatCadIndividual.stDefiIntelectualCognitiva),
			new Indicador(5L, 0L, "Física", null, tbFatCadIndividual.stDefiFisica),
			new Indicador(6L, 0L, "Transtorno do espectro autista", null, tbFatCadIndividual.stDefiTea),
			new Indicador(7L, 0L, "Outra", null, tbFatCadIndividual.stDefiOutra));

	public List<DTO> load(RelatorioConsolidadoForm form, List<Long> meses) {
		List<DTO> itens = new ArrayList<>();
		for (Long mes : meses) {
			somar(itens, DTO::new, mes, tbFatCadIndividual, individuos(form, mes), INDICADORES);
		}
		// No completar step is needed here, because somar already yields one row per indicator per
		// month: month by month, in indicator order.
		return itens;
	}

	public static class DTO extends ItemDTO {
	}
}
