package br.gov.alnovex.report.business.impl.etl.core.pagination;

/**
 * A paged step that runs only when {@link #mustProcess()}, after {@link #beforeProcess()}.
 */
public interface ConditionalPaginationProcessor extends PaginationProcessor {

	boolean mustProcess();

	/**
	 * FlowExecutor runs this in its own transaction, and only when mustProcess is true.
	 */
	void beforeProcess();
}
