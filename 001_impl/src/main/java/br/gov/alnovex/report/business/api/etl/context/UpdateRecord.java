package br.gov.alnovex.report.business.api.etl.context;

import br.gov.bradebex.esus.sql.q4.util.Record;

import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Predicate;
import com.querydsl.sql.RelationalPath;

/**
 * The columns to set on the rows of a table that match the conditions.
 */
public class UpdateRecord extends Record {

	private Predicate condition;

	public UpdateRecord(RelationalPath<?> table) {
		super(table);
	}

	public UpdateRecord addCondition(Predicate predicate) {
		// ExpressionUtils.and drops a null side, so the first predicate stands alone and later
		// ones are ANDed. With none added, the condition is null.
		condition = ExpressionUtils.and(condition, predicate);
		return this;
	}

	public Predicate getCondition() {
		return condition;
	}
}
