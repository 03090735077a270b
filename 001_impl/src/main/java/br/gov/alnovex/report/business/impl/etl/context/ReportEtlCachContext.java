package br.gov.alnovex.report.business.impl.etl.context;

import com.querydsl.sql.RelationalPath;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Lookup results kept across the steps and threads of the ETL, per table and key.
 */
@Component
public class ReportEtlCachContext {

	private final Map<String, Map<String, Object>> tables = new ConcurrentHashMap<>();

	private Map<String, Object> table(RelationalPath<?> table) {
		// Entries are grouped by table name, so two paths with the same table name share one map.
		// computeIfAbsent is atomic here, so threads racing on a new table get the same map.
		return tables.computeIfAbsent(table.getTableName(), t -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	public <V> V get(RelationalPath<?> table, String key) {
		return (V) table(table).get(key);
	}

	public void put(RelationalPath<?> table, String key, Object value) {
		// ConcurrentHashMap rejects null keys and values: putting null throws
		// NullPointerException.
		table(table).put(key, value);
	}

	public void remove(RelationalPath<?> table, String key) {
		table(table).remove(key);
	}

	public void clear() {
		tables.clear();
	}

	/**
	 * Forgets everything kept for the table.
	 */
	public void invalidate(RelationalPath<?> table) {
		// The next get or put starts an empty map for the table.
		tables.remove(table.getTableName());
	}

	/**
	 * True once something of the table is kept.
	 */
	public boolean isInitiated(RelationalPath<?> table) {
		Map<String, Object> entries = tables.get(table.getTableName());
		// get creates an empty map for a table it has never seen, so an empty map must count as
		// not initiated.
		return entries != null && !entries.isEmpty();
	}
}
