package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTempo.tbDimTempo;

import br.gov.braretro.common.utils.date.EsusDataUtil;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.bradebex.esus.sql.ReportQueryDslSqlHelper;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;

import java.util.Date;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Dimensão de tempo: a chave é o próprio dia (yyyymmdd) e "sem data" é 30001231, depois de todo
 * dia real. As linhas vêm da chave, então a hora de uma data não muda nada.
 */
@Service
@Transactional
public class DimensaoTempoServiceImpl implements DimensaoTempoService {

	/**
	 * Uma linha que falta é escrita já, pois a ficha que a referencia pode ser gravada antes de
	 * qualquer flush.
	 */
	@Override
	public Long lookup(ReportEtlContext reportEtlContext, Date data) throws ETLException {
		// A null date maps to the "no date" key; any other date maps to its yyyymmdd key.
		Long coDimTempo = data == null ? ReportQueryDslSqlHelper.MAX_DATE_LONG : EsusDataUtil.dateToDimensaoTempo(data);
		SettingsLookupProcess settings = new SettingsLookupProcess()
				.table(tbDimTempo)
				.result(tbDimTempo.coSeqDimTempo)
				.collumnIdentifier(tbDimTempo.coSeqDimTempo)
				.predicate(tbDimTempo.coSeqDimTempo.eq(coDimTempo));
		if (reportEtlContext.lookup(settings) == null) {
			// The lookup found no row, so the row is inserted right away rather than batched.
			reportEtlContext.insert(record(coDimTempo));
		}
		return coDimTempo;
	}

	@Override
	public Long lookup(ReportEtlContext reportEtlContext, Long data) throws ETLException {
		// A Long is taken as epoch milliseconds through new Date(long); null keeps the "no date"
		// path.
		return lookup(reportEtlContext, data == null ? null : new Date(data));
	}

	@Override
	public Long insertRecordTmp(ReportEtlContext reportEtlContext, Date data) throws ETLException {
		// Unlike lookup, this does not check for an existing row and does not map null to the "no
		// date" key. The row is queued in a batch instead of written at once.
		Long coDimTempo = EsusDataUtil.dateToDimensaoTempo(data);
		reportEtlContext.insertBatch(record(coDimTempo));
		return coDimTempo;
	}

	@Override
	public void cargaInicial(ReportEtlContext reportEtlContext) throws ETLException {
		// Ensures the "no date" row exists before any load refers to it.
		lookup(reportEtlContext, (Date) null);
	}

	private static Record record(Long coDimTempo) {
		return new Record(tbDimTempo)
				.set(tbDimTempo.coSeqDimTempo, coDimTempo)
				.set(tbDimTempo.dtRegistro, QueryDslSqlHelper.dimTempoToSqlDate(coDimTempo))
				.set(tbDimTempo.nuAno, (int) (coDimTempo / 10000))
				.set(tbDimTempo.nuMes, (int) (coDimTempo / 100 % 100));
	}
}
