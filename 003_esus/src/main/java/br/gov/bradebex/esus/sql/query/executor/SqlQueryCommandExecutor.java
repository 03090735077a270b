/*
 * Runs a SimpleSqlDslQueryCommand through SQLContext: it stores the filter, lets the command shape
 * the query, then applies sort and paging.
 */
package br.gov.bradebex.esus.sql.query.executor;

import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.querydsl.domain.PageSpec;

import com.obdelix.seriet10.common.types.PageDTO;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.sql.SQLQuery;

public class SqlQueryCommandExecutor {

	private final SQLContext sqlContext;

	public SqlQueryCommandExecutor(SQLContext sqlContext) {
		this.sqlContext = sqlContext;
	}

	/**
	 * Runs the command with the filter and gives the page asked for.
	 */
	public <F, R> PageDTO<R> executeQueryPaging(SimpleSqlDslQueryCommand<F, R> command, PageSpec page, F filter) {
		// Set before select() and query() are called, since both may read the filter.
		command.filter = filter;
		SQLQuery<R> query = sqlContext.newQuery().select(command.select());
		command.query(query);
		if (page.getSort() != null) {
			query.orderBy(page.getSort().toArray(new OrderSpecifier<?>[0]));
		}
		// Pages count from zero: page 2 with size 20 skips 40 rows and takes 20.
		return new PageDTO<>(query.offset((long) page.getPage() * page.getSize()).limit(page.getSize()).fetch());
	}
}
