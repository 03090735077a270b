package br.gov.bradebex.esus.sql.query.executor;

import br.ufsc.bridge.querydsl.selection.Select;

import com.querydsl.sql.SQLQuery;

/**
 * A search run by {@link SqlQueryCommandExecutor}: what it selects and how it filters by
 * {@link #filter}.
 */
public abstract class SimpleSqlDslQueryCommand<F, R> {

	/**
	 * Set by the executor just before select() and query() run, so one instance serves one run at
	 * a time.
	 */
	protected F filter;

	public abstract Select<R> select();

	public abstract void query(SQLQuery<R> query);

	protected Select<R> select(Class<R> type) {
		return new Select<>(type);
	}
}
