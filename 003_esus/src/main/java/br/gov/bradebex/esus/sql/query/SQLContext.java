/*
 * Builds one QueryDSL SQL configuration when constructed, then hands out queries and DML clauses
 * that get a connection on demand through a supplier. The constructor opens one raw connection to
 * detect the database product and records it in ErpConstants.databaseType. It then picks the
 * matching SQL templates and registers the CypherString type with the configured key. Connection
 * failures reach callers as QueryDSL runtime exceptions.
 */
package br.gov.bradebex.esus.sql.query;

import br.gov.alnovex.report.common.api.cypherstring.CypherStringType;
import br.gov.bradebex.esus.user.services.ErpConstants;
import br.ufsc.bridge.pec.backend.integration.enums.DatabaseType;

import com.querydsl.sql.Configuration;
import com.querydsl.sql.H2Templates;
import com.querydsl.sql.OracleTemplates;
import com.querydsl.sql.PostgreSQLTemplates;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLCloseListener;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.SQLTemplates;
import com.querydsl.sql.dml.SQLDeleteClause;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.stereotype.Component;

/**
 * Entry point of QueryDSL SQL. Every query and clause runs on the connection of the current Spring
 * transaction (a connection of its own, released after use, outside one).
 */
@Component
public class SQLContext {

	private final DataSource dataSource;
	private final Configuration configuration;

	public SQLContext(DataSource dataSource, @Value("${report.cypher-key}") String cypherKey) throws SQLException {
		// Connections from this proxy are tied to the current Spring transaction, and closing one
		// does not end that transaction.
		this.dataSource = new TransactionAwareDataSourceProxy(dataSource);
		// Detection uses the raw data source and closes its connection right away.
		try (Connection connection = dataSource.getConnection()) {
			// A global written here; code that reads it before this bean is built sees null.
			ErpConstants.databaseType = DatabaseType.fromProductName(connection.getMetaData().getDatabaseProductName());
		}
		this.configuration = new Configuration(templates(ErpConstants.databaseType));
		this.configuration.register(new CypherStringType(cypherKey));
		// Each query or clause gets its own connection from the supplier, and this listener closes
		// it when the query or clause finishes.
		this.configuration.addListener(SQLCloseListener.DEFAULT);
	}

	private static SQLTemplates templates(DatabaseType databaseType) {
		switch (databaseType) {
		case ORACLE:
			return new OracleTemplates();
		case H2:
			return new H2Templates();
		default:
			// Any product other than Oracle or H2 gets PostgreSQL syntax.
			return new PostgreSQLTemplates();
		}
	}

	private Connection connection() {
		try {
			return dataSource.getConnection();
		} catch (SQLException e) {
			// The Supplier cannot throw checked exceptions, so the SQLException is turned into a
			// runtime exception.
			throw configuration.translate(e);
		}
	}

	public SQLQuery<?> newQuery() {
		return new SQLQuery<Void>(this::connection, configuration);
	}

	public SQLQuery<?> query() {
		return newQuery();
	}

	/**
	 * A query meant to be used inside another one (exists, in, insert ... select).
	 */
	public SQLQuery<?> subQuery() {
		// Returns the same kind of query as newQuery and query.
		return newQuery();
	}

	public SQLUpdateWrapper update(RelationalPath<?> table) {
		return new SQLUpdateWrapper(this::connection, configuration, table);
	}

	public SQLInsertWrapper insert(RelationalPath<?> table) {
		return new SQLInsertWrapper(this::connection, configuration, table);
	}

	public SQLDeleteClause delete(RelationalPath<?> table) {
		return new SQLDeleteClause(this::connection, configuration, table);
	}

	public void truncate(RelationalPath<?> table) {
		try (Connection connection = connection(); Statement statement = connection.createStatement()) {
			// getTableName gives the bare table name, with no schema prefix.
			statement.execute("TRUNCATE TABLE " + table.getTableName());
		} catch (SQLException e) {
			throw configuration.translate(e);
		}
	}
}
