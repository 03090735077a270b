package br.gov.alnovex.report.business.impl.etl.core.pagination;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEtlAuxiliarNumber.tbEtlAuxiliarNumber;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.SQLQuery;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * First step of an aux-table flow: fills the auxiliary table with the ids the next steps work on,
 * each under a new key of its own.
 */
public abstract class AbstractAuxTableInsertProcessor implements SingleProcessor {

	@Autowired
	protected SQLContext sqlContext;

	/**
	 * The rows whose {@link #getIdColumn()} are queued, without projection.
	 */
	protected abstract SQLQuery<?> insertSelectionQuery();

	protected abstract NumberPath<Long> getIdColumn();

	/**
	 * Empty by default. It is called only for RuntimeExceptions, before they are wrapped.
	 */
	protected void onError(Exception exception) {
	}

	@Override
	public boolean process(ReportEtlChannelContext context) throws ETLException {
		try {
			// Drops rows left by an earlier run that failed before afterProcess.
			sqlContext.truncate(tbEtlAuxiliarNumber);
			// One INSERT ... SELECT; every selected row gets a new sequence key, so an id selected
			// twice is queued twice.
			sqlContext.insert(tbEtlAuxiliarNumber)
					.columns(tbEtlAuxiliarNumber.coSeqEtlAuxiliarNumber, tbEtlAuxiliarNumber.nuValorParaProcessar)
					.select(insertSelectionQuery().select(
							QueryDslSqlHelper.nextValue(TableColumnSequences.sequenceOfColumn(tbEtlAuxiliarNumber.coSeqEtlAuxiliarNumber)),
							getIdColumn()))
					.execute();
		} catch (RuntimeException e) {
			onError(e);
			throw new ETLException("Erro ao preencher a tabela auxiliar: " + e.getMessage(), e);
		}
		// Always true: one pass fills the table.
		return true;
	}
}
