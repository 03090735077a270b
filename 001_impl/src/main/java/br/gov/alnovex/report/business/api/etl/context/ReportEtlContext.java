package br.gov.alnovex.report.business.api.etl.context;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.bradebex.esus.sql.q4.util.Record;

import com.querydsl.sql.RelationalPath;

/**
 * What an ETL step writes and looks up: batched and immediate writes, lookups through a cache
 * shared by the steps.
 */
public interface ReportEtlContext {

	<V> V getByCache(RelationalPath<?> table, String key);

	void put(RelationalPath<?> table, String key, Object value);

	void remove(RelationalPath<?> table, String key);

	/**
	 * Empties the cache shared by every step, not just the caller's entries.
	 */
	void clearCache();

	/**
	 * Queues the row; it is written by {@link #flush()} or when the table's queue is full.
	 */
	void insertBatch(Record record);

	/**
	 * batchSize decides when this table's queue counts as full.
	 */
	void insertBatch(Record record, int batchSize);

	/**
	 * Writes the row now and gives its key.
	 */
	Long insert(Record record);

	/**
	 * Queued like insertBatch. flush writes the queued updates only after all the inserts.
	 */
	void updateBatch(UpdateRecord record);

	/**
	 * Runs now; unlike updateBatch it does not wait for flush.
	 */
	void update(UpdateRecord record);

	/**
	 * Writes every queued row: inserts first, table by table in the order first used, then updates.
	 */
	void flush();

	/**
	 * The result column of the matching row (a {@code List} with allowMultipleResults), or null.
	 */
	<T> T lookup(SettingsLookupProcess settingsLookupProcess) throws ETLException;

	/**
	 * Updates the row of the record's key when it exists, else inserts it (taking a new key when
	 * none is set); gives the key.
	 */
	Long insertOrUpdate(Record record) throws ETLException;

	boolean isInitiated(RelationalPath<?> table);
}
