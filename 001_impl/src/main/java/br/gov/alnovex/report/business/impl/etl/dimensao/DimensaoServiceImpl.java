package br.gov.alnovex.report.business.impl.etl.dimensao;

import br.gov.braretro.persistence.utils.QueryUtils;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.sql.query.executor.SimpleSqlDslQueryCommand;
import br.gov.bradebex.esus.sql.query.executor.SqlQueryCommandExecutor;
import br.ufsc.bridge.querydsl.domain.PageSpec;
import br.ufsc.bridge.querydsl.selection.Select;

import com.obdelix.seriet10.common.types.PageDTO;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLQuery;

import java.util.Collection;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Paginação comum das dimensões: uma tabela, filtrada por uma lista de códigos e por texto livre.
 */
@Service
public class DimensaoServiceImpl {

	@Inject
	SQLContext sqlContext;

	/**
	 * O que uma dimensão pagina: a projeção, a tabela, as colunas filtradas e a ordem.
	 */
	@Setter
	public static class SettingLoadPage<T> {
		private Select<T> selection;
		/**
		 * Table that is paginated; filter and order columns must belong to it.
		 */
		private RelationalPath<?> dimenssion;
		/**
		 * Codes for columnFilterIn; null or empty means no restriction by code, not an empty page.
		 */
		private Collection<?> listIn;
		/**
		 * Compared as text; each listIn element is converted with String.valueOf.
		 */
		private StringPath columnFilterIn;
		/**
		 * May stay null, which disables free-text filtering.
		 */
		private StringPath columnFilterQuery;
		private OrderSpecifier<?> orderedBy;
	}

	/**
	 * Restringe columnFilterIn aos valores de listIn quando há algum, e columnFilterQuery ao texto
	 * livre quando há texto e coluna.
	 */
	public <T> PageDTO<T> loadPage(String query, int pageIndex, int pageLength, final SettingLoadPage<T> setting) {
		return new SqlQueryCommandExecutor(sqlContext).executeQueryPaging(new SimpleSqlDslQueryCommand<String, T>() {

			@Override
			public Select<T> select() {
				return setting.selection;
			}

			@Override
			public void query(SQLQuery<T> sqlQuery) {
				sqlQuery.from(setting.dimenssion);
				// An empty list is skipped on purpose, so an IN clause with no values is never
				// built.
				if (setting.listIn != null && !setting.listIn.isEmpty()) {
					// Numeric codes become text before comparison, e.g. 42 becomes "42", matching
					// the string column.
					sqlQuery.where(setting.columnFilterIn.in(setting.listIn.stream().map(String::valueOf).collect(Collectors.toList())));
				}
				// filter is inherited from the command. Blank text, or no columnFilterQuery, adds
				// no condition.
				if (StringUtils.isNotBlank(filter) && setting.columnFilterQuery != null) {
					sqlQuery.where(setting.columnFilterQuery.like(QueryUtils.likeRemoveDiacritics(filter)));
				}
				// Applied after both filters so every page is cut from the same ordering.
				sqlQuery.orderBy(setting.orderedBy);
			}
		}, new PageSpec(pageIndex, pageLength, null), query);
	}
}
