package br.gov.alnovex.report.business.impl.etl.core.pagination;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEtlAuxiliarNumber.tbEtlAuxiliarNumber;

import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.types.dsl.Expressions;

import org.springframework.stereotype.Component;

/**
 * Reads the auxiliary table (tb_etl_auxiliar_number) that queues the ids an aux-table flow works
 * on.
 */
@Component
public class AuxTableQuery {

	private final SQLContext sqlContext;

	public AuxTableQuery(SQLContext sqlContext) {
		this.sqlContext = sqlContext;
	}

	public boolean isEmpty() {
		// Reads at most one row, with no count of the table.
		return sqlContext.newQuery().select(Expressions.ONE).from(tbEtlAuxiliarNumber).fetchFirst() == null;
	}
}
