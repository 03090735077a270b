package br.gov.alnovex.report.business.impl.relatorioficha.commons;

import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.ReportQueryDslSqlHelper;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fact rows of one type of ficha as a sub-query, to be joined under the alias given: the rows
 * of the selector's period and lotação, with the time and lotação columns under the aliases
 * coDimTempo, coDimUnidadeSaude, coDimEquipe, coDimProfissional and coDimCbo (the paths below),
 * followed by the columns of the type.
 */
public abstract class VirtualFact<S extends VirtualFactSelector> {

	/**
	 * Paths into the aliases that getQuery sets on the sub-query. The names here and there must
	 * stay equal.
	 */
	public final NumberPath<Long> coDimTempo;
	public final NumberPath<Long> coDimUnidadeSaude;
	public final NumberPath<Long> coDimEquipe;
	public final NumberPath<Long> coDimProfissional;
	public final NumberPath<Long> coDimCbo;

	protected final SimplePath<Void> alias;
	protected final SQLContext sqlContext;

	protected VirtualFact(SimplePath<Void> alias, SQLContext sqlContext) {
		this.alias = alias;
		this.sqlContext = sqlContext;
		coDimTempo = Expressions.numberPath(Long.class, alias, "coDimTempo");
		coDimUnidadeSaude = Expressions.numberPath(Long.class, alias, "coDimUnidadeSaude");
		coDimEquipe = Expressions.numberPath(Long.class, alias, "coDimEquipe");
		coDimProfissional = Expressions.numberPath(Long.class, alias, "coDimProfissional");
		coDimCbo = Expressions.numberPath(Long.class, alias, "coDimCbo");
	}

	public abstract SQLQuery<Tuple> getQuery(S selectors);

	/**
	 * The rows of the fact table with the given time and lotação columns, filtered by the
	 * selector; the columns of the type follow, each already aliased.
	 */
	protected SQLQuery<Tuple> getQuery(S selectors, RelationalPath<?> fato, NumberPath<Long> fatoCoDimTempo, NumberPath<Long> fatoCoDimMunicipio,
			NumberPath<Long> fatoCoDimUnidadeSaude, NumberPath<Long> fatoCoDimEquipe, NumberPath<Long> fatoCoDimProfissional,
			NumberPath<Long> fatoCoDimCbo, Expression<?>... colunas) {
		// The five base aliases come first. A subclass column passed under one of these aliases
		// would clash with them.
		List<Expression<?>> selects = new ArrayList<>(Arrays.asList(fatoCoDimTempo.as("coDimTempo"), fatoCoDimUnidadeSaude.as("coDimUnidadeSaude"),
				fatoCoDimEquipe.as("coDimEquipe"), fatoCoDimProfissional.as("coDimProfissional"), fatoCoDimCbo.as("coDimCbo")));
		selects.addAll(Arrays.asList(colunas));
		// Querydsl's where skips null predicates, so a selector value left null adds no filter.
		// The município column is only filtered, never selected.
		return sqlContext.subQuery().from(fato)
				.where(ReportQueryDslSqlHelper.between(fatoCoDimTempo, selectors.getPeriodo()),
						igual(fatoCoDimMunicipio, selectors.getIdDimMunicipio()),
						igual(fatoCoDimUnidadeSaude, selectors.getIdDimUnidadeSaude()),
						equipe(fatoCoDimEquipe, selectors),
						selectors.getIdDimProfissional() == null ? null : fatoCoDimProfissional.in(selectors.getIdDimProfissional()),
						igual(fatoCoDimCbo, selectors.getIdDimCbo()))
				.select(selects.toArray(new Expression<?>[0]));
	}

	/**
	 * The team of the selector, or, for a panel report, the main team with the teams linked to it.
	 */
	private static Predicate equipe(NumberPath<Long> coluna, VirtualFactSelector selectors) {
		// When this list is set, it replaces getIdDimEquipe entirely, even if that is also set.
		if (selectors instanceof RelatorioFichaSeletor && ((RelatorioFichaSeletor) selectors).getIdsEquipePrincipalMaisEquipesVinculadas() != null) {
			return coluna.in(((RelatorioFichaSeletor) selectors).getIdsEquipePrincipalMaisEquipesVinculadas());
		}
		return igual(coluna, selectors.getIdDimEquipe());
	}

	private static Predicate igual(NumberPath<Long> coluna, Long valor) {
		// Null means no restriction on this column.
		return valor == null ? null : coluna.eq(valor);
	}
}
