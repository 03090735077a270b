package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFamilia.tbFatFamilia;

import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.context.UpdateRecord;
import br.gov.alnovex.report.business.impl.etl.transform.cidadao.FatCidadaoQuery;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.types.dsl.BooleanExpression;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Um cidadão responde por uma família em um domicílio de cada vez: um período termina onde começa
 * um período do mesmo cidadão em outro domicílio. Último passo do cálculo, grava os períodos.
 */
@Component
public class ProcessarFamiliaCidadaoUnicoTerritorio {

	@Inject
	private SQLContext sqlContext;

	@Inject
	private FatCidadaoQuery fatCidadaoQuery;

	/**
	 * For each family period, in list order: cut its end at the earliest later start of the same
	 * citizen in another household, end the other households' periods that span its start, then
	 * queue the insert. Null entries, left by earlier steps, are skipped.
	 */
	public void processaFichaCadastroDomiciliar(ReportEtlContext reportEtlContext, List<Record> familias) {
		for (Record familia : familias) {
			if (familia == null) {
				continue;
			}
			final long inicio = ProcessaFamiliaPeriodos.inicio(familia);
			// Any version of the citizen counts. Rows of the same origin form are excluded, so
			// later versions of this household never cut this period.
			final BooleanExpression outroDomicilio = tbFatFamilia.coFatCidadao.in(fatCidadaoQuery.versoesDoCidadao(familia.get(tbFatFamilia.coFatCidadao)))
					.and(tbFatFamilia.nuUuidFichaOrigem.ne(familia.get(tbFatFamilia.nuUuidFichaOrigem)));

			// já gravado depois em outro domicílio: este período termina lá
			final Long seguinte = sqlContext.newQuery()
					.from(tbFatFamilia)
					.where(outroDomicilio, tbFatFamilia.coDimTempo.gt(inicio))
					.select(tbFatFamilia.coDimTempo.min())
					.fetchOne();
			// This can only shorten the period. A later start at or past the current end leaves it
			// unchanged.
			if (seguinte != null && seguinte < ProcessaFamiliaPeriodos.fim(familia)) {
				familia.set(tbFatFamilia.coDimTempoValidade, seguinte);
			}

			// os períodos de outros domicílios que passavam deste início terminam nele (depois
			// das inserções do lote, então também os desta página)
			final UpdateRecord anteriores = new UpdateRecord(tbFatFamilia);
			// Example: another household's period from 10 to 50, with this start at 30, becomes 10
			// to 30.
			anteriores.set(tbFatFamilia.coDimTempoValidade, inicio);
			anteriores.addCondition(outroDomicilio.and(tbFatFamilia.coDimTempo.lt(inicio)).and(tbFatFamilia.coDimTempoValidade.gt(inicio)));
			reportEtlContext.updateBatch(anteriores);

			reportEtlContext.insertBatch(familia);
		}
	}
}
