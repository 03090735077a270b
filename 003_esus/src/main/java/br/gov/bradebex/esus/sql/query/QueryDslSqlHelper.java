/*
 * Every method is static. Each converter returns null for null input, except
 * booleanExpressionNoNull, isTrue and isFalse, which never return null.
 */
package br.gov.bradebex.esus.sql.query;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.sql.SQLExpressions;

import java.time.LocalDate;
import java.util.Collection;

/**
 * Conversions between the Java values of the code and the column conventions of the database:
 * flags are integers 1/0, time-dimension keys are yyyymmdd numbers.
 */
public final class QueryDslSqlHelper {

	private QueryDslSqlHelper() {
	}

	public static SimpleExpression<Long> nextValue(String sequenceName) {
		return SQLExpressions.nextval(sequenceName);
	}

	/**
	 * Null stays null, so a nullable flag column keeps its null; true gives 1 and false gives 0.
	 */
	public static Integer booleanExpression(Boolean value) {
		return value == null ? null : booleanExpressionNoNull(value);
	}

	public static Integer booleanExpressionNoNull(Boolean value) {
		// Null is treated as false and gives 0.
		return Boolean.TRUE.equals(value) ? 1 : 0;
	}

	public static boolean isTrue(Integer value) {
		// Only exactly 1 is true; isFalse likewise needs exactly 0, so null is neither true nor
		// false.
		return value != null && value == 1;
	}

	public static boolean isFalse(Integer value) {
		return value != null && value == 0;
	}

	public static LocalDate dimTempoToLocalDate(Long coDimTempo) {
		if (coDimTempo == null) {
			return null;
		}
		long key = coDimTempo;
		// The yyyymmdd key is split by division and remainder: 20250110 gives year 2025, month 1,
		// day 10. A key that is not a real date makes LocalDate.of throw.
		return LocalDate.of((int) (key / 10000), (int) (key / 100 % 100), (int) (key % 100));
	}

	public static java.sql.Date dimTempoToSqlDate(Long coDimTempo) {
		return localDateToSqlDate(dimTempoToLocalDate(coDimTempo));
	}

	public static java.sql.Date localDateToSqlDate(LocalDate date) {
		return date == null ? null : java.sql.Date.valueOf(date);
	}

	public static java.sql.Date utilDateToSqlDate(java.util.Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	public static Predicate disjunction(Collection<? extends Predicate> predicates) {
		// anyOf joins the predicates with OR; an empty collection yields null, which where()
		// ignores.
		return ExpressionUtils.anyOf(predicates.toArray(new Predicate[0]));
	}
}
