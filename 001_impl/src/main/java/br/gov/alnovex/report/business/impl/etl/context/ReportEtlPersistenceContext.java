/*
 * Writes rows for the ETL either at once or in batches, and reads single values or lists through
 * an optional cache. insertBatch queues a Record per table, giving it a sequence value for a
 * single Long key when the key is absent. When any one queue reaches the batch size, every queue
 * is written. updateBatch only collects, so queued updates reach the database only through flush,
 * which writes the inserts first. insert, update and insertOrUpdate go straight to SQL, and every
 * write copies a Record's column-value map onto the QueryDSL clause through values.
 */
package br.gov.alnovex.report.business.impl.etl.context;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.UpdateRecord;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.sql.query.SQLInsertWrapper;

import com.querydsl.core.dml.StoreClause;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLExpressions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes and lookups of one ReportEtlContext. Batched rows wait in per-table queues, kept in the
 * order each table was first used, so parent rows are written before their children.
 */
public class ReportEtlPersistenceContext {

	/**
	 * Queue length that triggers a flush when insertBatch is called without a size.
	 */
	private static final int DEFAULT_BATCH_SIZE = 1000;

	private final SQLContext sqlContext;
	/**
	 * Keyed by table in first-use order; flushInserts walks this order, so a table queued earlier
	 * is written earlier in each flush.
	 */
	private final Map<RelationalPath<?>, List<Record>> inserts = new LinkedHashMap<>();
	/**
	 * Updates wait here until flush; no other method writes them.
	 */
	private final List<UpdateRecord> updates = new ArrayList<>();

	public ReportEtlPersistenceContext(SQLContext sqlContext) {
		this.sqlContext = sqlContext;
	}

	public void insertBatch(Record record) {
		insertBatch(record, DEFAULT_BATCH_SIZE);
	}

	public void insertBatch(Record record, int batchSize) {
		Path<Long> key = singleKey(record.getTable());
		// The key is set to the sequence's nextval expression, not to a fetched number, so the
		// database draws the id when the row is written and the caller never sees it; use insert
		// when the id is needed.
		if (key != null && !record.getValues().containsKey(key)) {
			record.set(key, SQLExpressions.nextval(TableColumnSequences.sequenceOfColumn(key)));
		}
		List<Record> queue = inserts.computeIfAbsent(record.getTable(), t -> new ArrayList<>());
		queue.add(record);
		// With the default size of 1000, the 1000th record queued on one table flushes the queue
		// of every table, not just this one.
		if (queue.size() >= batchSize) {
			flushInserts();
		}
	}

	public Long insert(Record record) {
		Path<Long> key = singleKey(record.getTable());
		// A key already in the record is kept; only a missing one is drawn from the sequence by a
		// query of its own, so the returned id is known before the insert runs. Tables without a
		// single Long key return null.
		Long id = key == null ? null : record.get(key);
		if (key != null && id == null) {
			id = sqlContext.newQuery().select(SQLExpressions.nextval(TableColumnSequences.sequenceOfColumn(key))).fetchOne();
			record.set(key, id);
		}
		values(sqlContext.insert(record.getTable()), record).execute();
		return id;
	}

	public void updateBatch(UpdateRecord record) {
		updates.add(record);
	}

	public void update(UpdateRecord record) {
		values(sqlContext.update(record.getTable()), record).where(record.getCondition()).execute();
	}

	public void flush() {
		// Inserts go before updates, so an update may target a row queued in the same batch.
		flushInserts();
		for (UpdateRecord record : updates) {
			update(record);
		}
		// Cleared only after every update has run; if one throws, all queued updates stay in the
		// list.
		updates.clear();
	}

	private void flushInserts() {
		for (Map.Entry<RelationalPath<?>, List<Record>> entry : inserts.entrySet()) {
			// Queues already emptied by an earlier flush are skipped, so no empty batch is
			// executed.
			if (!entry.getValue().isEmpty()) {
				SQLInsertWrapper insert = sqlContext.insert(entry.getKey());
				for (Record record : entry.getValue()) {
					values(insert, record).addBatch();
				}
				insert.execute();
				// A queue is cleared only after its batch executed; a failing batch keeps its
				// records queued.
				entry.getValue().clear();
			}
		}
	}

	/**
	 * Looks in the cache (when given) under the text of the predicate, then in the table; a value
	 * found in the table is kept in the cache.
	 */
	@SuppressWarnings("unchecked")
	public <T> T lookup(ReportEtlCachContext cache, SettingsLookupProcess settings) throws ETLException {
		// The cache key is the predicate's text wrapped in list brackets, so two predicates with
		// the same text share one cache entry.
		String key = List.of(settings.getPredicate()).toString();
		Object value = cache == null ? null : cache.get(settings.getTable(), key);
		if (value == null) {
			var query = sqlContext.newQuery()
					.select(settings.getResult())
					.from(settings.getTable())
					.where(settings.getPredicate());
			if (settings.isAllowMultipleResults()) {
				List<?> values = query.fetch();
				// An empty result list becomes null, so an empty match and a missing match look
				// the same to callers, and neither is cached.
				value = values.isEmpty() ? null : values;
			} else {
				value = query.fetchFirst();
			}
			// Null results are not cached, so a lookup that finds nothing queries the table again
			// every time.
			if (cache != null && value != null) {
				cache.put(settings.getTable(), key, value);
			}
		}
		return (T) value;
	}

	public Long insertOrUpdate(Record record) throws ETLException {
		Path<Long> key = singleKey(record.getTable());
		Long id = key == null ? null : record.get(key);
		// Inserts when the record has no id or no row has that id; otherwise updates that row by
		// key. A table without a single Long key always takes the insert path, since its id is
		// null.
		if (id == null || sqlContext.newQuery().select(Expressions.ONE).from(record.getTable()).where(Expressions.asNumber(key).eq(id)).fetchFirst() == null) {
			return insert(record);
		}
		values(sqlContext.update(record.getTable()), record).where(Expressions.asNumber(key).eq(id)).execute();
		return id;
	}

	@SuppressWarnings("unchecked")
	private static <C extends StoreClause<C>> C values(C clause, Record record) {
		// Every column in the record is set, the key included, so an update also writes the key
		// column with its current value.
		record.getValues().forEach((column, value) -> clause.set((Path<Object>) column, value));
		return clause;
	}

	/**
	 * The key column of a table keyed by one Long column, else null.
	 */
	@SuppressWarnings("unchecked")
	private static Path<Long> singleKey(RelationalPath<?> table) {
		// Composite keys, tables without a primary key and non-Long keys all yield null, which
		// turns off id handling in insertBatch, insert and insertOrUpdate.
		if (table.getPrimaryKey() == null || table.getPrimaryKey().getLocalColumns().size() != 1) {
			return null;
		}
		Path<?> column = table.getPrimaryKey().getLocalColumns().get(0);
		return Long.class.equals(column.getType()) ? (Path<Long>) column : null;
	}
}
