/*
 * For each family period in the list, finds the earliest coDimTempo among the citizen rows with
 * stVivo 0 whose ids versoesDoCidadao returns for the family's citizen, and uses it to cut the
 * period. Entries that are already null are skipped, so the same list can pass through this step
 * more than once.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFamilia.tbFatFamilia;

import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.transform.cidadao.FatCidadaoQuery;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * O óbito do responsável, registrado em qualquer versão do seu FCI, encerra os períodos de família
 * que passam dele; os que começam nele ou depois saem da lista (ficam nulos).
 */
@Component
public class ProcessarFamiliaCidadaoVivoMorto {

	@Inject
	private SQLContext sqlContext;

	@Inject
	private FatCidadaoQuery fatCidadaoQuery;

	/**
	 * The loop goes by index rather than an iterator so that a family can be replaced with null in
	 * place; the list passed in must therefore support set.
	 */
	public void processaFichaCadastroDomiciliar(ReportEtlContext reportEtlContext, List<Record> familias) {
		for (int i = 0; i < familias.size(); i++) {
			final Record familia = familias.get(i);
			if (familia == null) {
				continue;
			}
			// min over no matching rows gives null, which means no record of this citizen has
			// stVivo 0.
			final Long obito = sqlContext.newQuery()
					.from(tbFatCidadao)
					.where(tbFatCidadao.coSeqFatCidadao.in(fatCidadaoQuery.versoesDoCidadao(familia.get(tbFatFamilia.coFatCidadao))),
							tbFatCidadao.stVivo.eq(0))
					.select(tbFatCidadao.coDimTempo.min())
					.fetchOne();
			if (obito == null) {
				continue;
			}
			// Example with inicio 10 and fim 50: a death at 10 or earlier replaces the entry with
			// null, a death at 30 sets coDimTempoValidade to 30, and a death at 50 or later leaves
			// the period as it is.
			if (obito <= ProcessaFamiliaPeriodos.inicio(familia)) {
				familias.set(i, null);
			} else if (obito < ProcessaFamiliaPeriodos.fim(familia)) {
				familia.set(tbFatFamilia.coDimTempoValidade, obito);
			}
		}
	}
}
