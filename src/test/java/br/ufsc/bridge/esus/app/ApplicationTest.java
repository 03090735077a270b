/*
 * Checks that the application starts under the test profile with its schema in place. It counts
 * rows of the processing table through a QueryDSL factory built on the injected DataSource with
 * PostgreSQL templates.
 */
package br.ufsc.bridge.esus.app;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import com.querydsl.sql.PostgreSQLTemplates;
import com.querydsl.sql.SQLQueryFactory;

@SpringBootTest
@ActiveProfiles("test")
class ApplicationTest {

	@Autowired
	private DataSource dataSource;

	@Test
	void startsAndAppliesTheSchema() {
		SQLQueryFactory query = new SQLQueryFactory(new com.querydsl.sql.Configuration(new PostgreSQLTemplates()), dataSource);
		// A count always returns one row, so this fails only if the query itself errors, for
		// example when the table is absent.
		assertNotNull(query.select(tbDadoRelProcessamento.coSeqDadoRelProcessamento.count()).from(tbDadoRelProcessamento).fetchOne());
	}
}
