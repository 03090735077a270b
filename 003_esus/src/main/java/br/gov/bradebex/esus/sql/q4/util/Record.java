package br.gov.bradebex.esus.sql.q4.util;

import br.gov.alnovex.report.common.api.cypherstring.CypherString;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.sql.RelationalPath;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row to be written to one table: its columns, in the order they were set, with their values
 * (plain values or SQL expressions).
 */
public class Record {

	private final RelationalPath<?> table;
	/**
	 * Setting a column again replaces its value but keeps its first position.
	 */
	private final Map<Path<?>, Object> values = new LinkedHashMap<>();

	public Record(RelationalPath<?> table) {
		this.table = table;
	}

	public <T> Record set(Expression<T> column, T value) {
		values.put((Path<?>) column, value);
		return this;
	}

	public <T> Record set(Expression<T> column, Expression<? extends T> value) {
		values.put((Path<?>) column, value);
		return this;
	}

	/**
	 * A text column whose value is stored encrypted.
	 */
	public Record set(Expression<String> column, CypherString value) {
		values.put((Path<?>) column, value);
		return this;
	}

	/**
	 * Stores an explicit null, so the column is still written. get() cannot tell this apart from
	 * an unset column.
	 */
	public void setNull(Path<?> column) {
		values.put(column, null);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Expression<T> column) {
		return (T) values.get(column);
	}

	public RelationalPath<?> getTable() {
		return table;
	}

	/**
	 * Returns the live map, not a copy, so changes through it change the record.
	 */
	public Map<Path<?>, Object> getValues() {
		return values;
	}
}
