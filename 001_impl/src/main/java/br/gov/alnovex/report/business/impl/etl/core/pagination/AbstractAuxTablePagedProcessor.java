package br.gov.alnovex.report.business.impl.etl.core.pagination;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEtlAuxiliarNumber.tbEtlAuxiliarNumber;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.util.MinMaxPagination;

import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLQuery;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A step of an aux-table flow: pages over the keys of the auxiliary table.
 */
public abstract class AbstractAuxTablePagedProcessor implements PaginationProcessor {

	@Autowired
	protected SQLContext sqlContext;

	protected Integer getDefaultProcessamentoPageSize() {
		return 1000;
	}

	@Override
	public MinMaxPagination pages(ReportEtlChannelContext context) throws ETLException {
		// Both are null when the table is empty.
		Tuple minMax = sqlContext.newQuery()
				.select(tbEtlAuxiliarNumber.coSeqEtlAuxiliarNumber.min(), tbEtlAuxiliarNumber.coSeqEtlAuxiliarNumber.max())
				.from(tbEtlAuxiliarNumber)
				.fetchOne();
		// The page size comes from the run's settings for this processor, defaulting to
		// getDefaultProcessamentoPageSize.
		return new MinMaxPagination(minMax.get(0, Long.class), minMax.get(1, Long.class),
				context.getProcessorPageSize(this, getDefaultProcessamentoPageSize()));
	}

	/**
	 * The queued values of the page idMin..idMax, as a subquery.
	 */
	protected SQLQuery<Long> valoresDaPagina(Long idMin, Long idMax) {
		return sqlContext.subQuery()
				.from(tbEtlAuxiliarNumber)
				.where(tbEtlAuxiliarNumber.coSeqEtlAuxiliarNumber.between(idMin, idMax))
				.select(tbEtlAuxiliarNumber.nuValorParaProcessar);
	}

	/**
	 * After the last page: empties the auxiliary table.
	 */
	public void afterProcess() {
		// The runner calls this only after every pass has succeeded; on failure the table keeps
		// its rows.
		sqlContext.truncate(tbEtlAuxiliarNumber);
	}

	public void onError(Exception exception) {
	}

	/**
	 * Seconds the transaction of one page may take.
	 */
	public Integer transactionTimeout() {
		// The runner uses this for every transaction of the step: the listing, each page and
		// afterProcess.
		return 1200;
	}
}
