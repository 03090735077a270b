/*
 * A concrete insert clause, so that SQLContext.insert returns a type whose fluent methods keep
 * returning SQLInsertWrapper.
 */
package br.gov.bradebex.esus.sql.query;

import com.querydsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.AbstractSQLInsertClause;

import java.sql.Connection;
import java.util.function.Supplier;

public class SQLInsertWrapper extends AbstractSQLInsertClause<SQLInsertWrapper> {

	public SQLInsertWrapper(Supplier<Connection> connection, Configuration configuration, RelationalPath<?> entity) {
		super(connection, configuration, entity);
	}
}
