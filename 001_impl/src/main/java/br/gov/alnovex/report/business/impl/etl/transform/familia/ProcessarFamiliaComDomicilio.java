/*
 * Given the tuples of one household record, closes at that record's time the family periods
 * already stored that share its nuUuidFichaOrigem but belong to another record, began before that
 * time and were still valid after it. All of this is done with one batched update.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFamilia.tbFatFamilia;

import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.context.UpdateRecord;

import com.querydsl.core.Tuple;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Fichas retroativas: uma versão do domicílio encerra, no seu tempo, os períodos de família já
 * gravados de versões anteriores do mesmo domicílio (nu_uuid_ficha_origem) que passavam dele.
 */
@Component
public class ProcessarFamiliaComDomicilio {

	public void processaFichaCadastroDomiciliar(ReportEtlContext reportEtlContext, List<Tuple> tuples) {
		// Only the first tuple is read, so an empty list throws IndexOutOfBoundsException here.
		final Tuple domicilio = tuples.get(0);
		final Long tempo = domicilio.get(tbFatCadDomiciliar.coDimTempo);
		final UpdateRecord anteriores = new UpdateRecord(tbFatFamilia);
		anteriores.set(tbFatFamilia.coDimTempoValidade, tempo);
		// Excluding the record's own id keeps its own periods. The strict lt and gt leave periods
		// that start at tempo or end by it untouched. Example with tempo 30: a period 10 to 50
		// gets validity 30, but periods 30 to 50 and 10 to 30 stay as they are.
		anteriores.addCondition(tbFatFamilia.nuUuidFichaOrigem.eq(domicilio.get(tbFatCadDomiciliar.nuUuidFichaOrigem))
				.and(tbFatFamilia.coFatCadDomiciliar.ne(domicilio.get(tbFatCadDomiciliar.coSeqFatCadDomiciliar)))
				.and(tbFatFamilia.coDimTempo.lt(tempo))
				.and(tbFatFamilia.coDimTempoValidade.gt(tempo)));
		reportEtlContext.updateBatch(anteriores);
	}
}
