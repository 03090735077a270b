/*
 * Checks the report ETL context against the real schema, each test inside a Spring test
 * transaction that is rolled back afterwards, so rows written here do not outlive the test. It
 * covers inserts whose key comes from the column's sequence, lookups answered from a cache that
 * survives a direct delete, caches kept apart between contexts from create() and
 * createWithCache(), insertOrUpdate choosing between insert and update by the key, batched writes
 * that stay invisible until flush(), and CypherString values stored in a form other than their
 * plain text.
 */
package br.gov.alnovex.report.business.impl.etl.context;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCbo.tbDimCbo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia.tbFatCadDomFamilia;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.context.UpdateRecord;
import br.gov.alnovex.report.common.api.cypherstring.CypherString;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.esus.app.Application;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest(classes = Application.class)
@ActiveProfiles("test")
@Transactional
class ReportEtlContextTest {

	@Autowired
	private ReportEtlContextFactory factory;

	@Autowired
	private EtlSequenceManager sequenceManager;

	@Autowired
	private SQLContext sqlContext;

	/**
	 * Leaves coSeqDimCbo unset, so insert() has to fill the key itself; tests that need a fixed
	 * key add it with set() afterwards.
	 */
	private static Record cbo(String nuCbo, String noCbo) {
		return new Record(tbDimCbo).set(tbDimCbo.nuCbo, nuCbo).set(tbDimCbo.noCbo, noCbo);
	}

	/**
	 * Finds the dimension key (coSeqDimCbo) of the row whose nuCbo equals the given code.
	 */
	private static SettingsLookupProcess lookupCbo(String nuCbo) {
		return new SettingsLookupProcess().table(tbDimCbo).result(tbDimCbo.coSeqDimCbo).collumnIdentifier(tbDimCbo.nuCbo).predicate(tbDimCbo.nuCbo.eq(nuCbo));
	}

	/**
	 * Reads straight from the table through SQLContext, bypassing every context cache, so it shows
	 * what was really stored.
	 */
	private String noCbo(Long id) {
		return sqlContext.newQuery().select(tbDimCbo.noCbo).from(tbDimCbo).where(tbDimCbo.coSeqDimCbo.eq(id)).fetchOne();
	}

	@Test
	void insertTakesKeyFromSequenceAndLookupKeepsItInCache() throws Exception {
		ReportEtlContext cached = factory.createWithCache();
		Long id = cached.insert(cbo("ctx-1", "Um"));

		assertEquals("Um", noCbo(id));
		assertEquals(id, cached.<Long>lookup(lookupCbo("ctx-1")));

		// The row is deleted behind the context's back: the cached context still returns the old
		// id, while a fresh create() context queries the table and gets null.
		sqlContext.delete(tbDimCbo).where(tbDimCbo.coSeqDimCbo.eq(id)).execute();
		assertEquals(id, cached.<Long>lookup(lookupCbo("ctx-1")));
		assertNull(factory.create().lookup(lookupCbo("ctx-1")));

		// a context from create() keeps a cache of its own
		ReportEtlContext proprio = factory.create();
		// A value put into a create() context's cache is readable there but not from the
		// createWithCache() context, so the two caches are separate.
		proprio.put(tbDimCbo, "ctx-1", id);
		assertEquals(id, proprio.<Long>getByCache(tbDimCbo, "ctx-1"));
		assertNull(cached.getByCache(tbDimCbo, "ctx-1"));
	}

	@Test
	void insertOrUpdateInsertsNewKeyAndUpdatesExistingOne() throws Exception {
		ReportEtlContext context = factory.create();
		Long id = context.insertOrUpdate(cbo("ctx-2", "Dois"));
		assertNotNull(id);

		// The next sequence value is taken by hand, so no row has it yet: insertOrUpdate must
		// insert with this explicit key and return it unchanged.
		Long fixed = sequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(tbDimCbo.coSeqDimCbo));
		assertEquals(fixed, context.insertOrUpdate(cbo("ctx-3", "Três").set(tbDimCbo.coSeqDimCbo, fixed)));

		// Reusing the first row's key makes this an update in place: the name changes and there is
		// still exactly one ctx-2 row.
		assertEquals(id, context.insertOrUpdate(cbo("ctx-2", "Dois novo").set(tbDimCbo.coSeqDimCbo, id)));
		assertEquals("Dois novo", noCbo(id));
		assertEquals("Três", noCbo(fixed));
		assertEquals(1, sqlContext.newQuery().from(tbDimCbo).where(tbDimCbo.nuCbo.eq("ctx-2")).fetchCount());
	}

	@Test
	void batchedInsertsAndUpdatesWaitForFlush() {
		ReportEtlContext context = factory.create();
		context.insertBatch(cbo("ctx-4", "Quatro"));
		context.insertBatch(cbo("ctx-5", "Cinco"));
		UpdateRecord update = new UpdateRecord(tbDimCbo);
		update.set(tbDimCbo.noCbo, "Quatro novo");
		update.addCondition(tbDimCbo.nuCbo.eq("ctx-4"));
		context.updateBatch(update);

		// Both inserts and the update are only queued, so the table has none of the rows yet.
		assertEquals(0, sqlContext.newQuery().from(tbDimCbo).where(tbDimCbo.nuCbo.in("ctx-4", "ctx-5")).fetchCount());
		context.flush();

		// After flush both rows exist and ctx-4 carries the updated name, so the update ran after
		// the insert it depends on.
		assertEquals(2, sqlContext.newQuery().from(tbDimCbo).where(tbDimCbo.nuCbo.in("ctx-4", "ctx-5")).fetchCount());
		assertEquals("Quatro novo", sqlContext.newQuery().select(tbDimCbo.noCbo).from(tbDimCbo).where(tbDimCbo.nuCbo.eq("ctx-4")).fetchOne());
	}

	@Test
	void cypherStringIsStoredEncrypted() {
		// A CypherString value must not reach the column as its plain text, though some value must
		// be stored.
		Long id = factory.create().insert(new Record(tbFatCadDomFamilia).set(tbFatCadDomFamilia.nuProntuario, new CypherString("12345")));

		String stored = sqlContext.newQuery().select(tbFatCadDomFamilia.nuProntuario).from(tbFatCadDomFamilia)
				.where(tbFatCadDomFamilia.coSeqFatCadDomFamilia.eq(id)).fetchOne();
		assertNotNull(stored);
		assertNotEquals("12345", stored);
	}
}
