/*
 * Exposes collective-activity fichas as a virtual fact whose rows carry, besides the dimension
 * columns, the fact's sequence key, reachable through the public path coFatAtividadeColetiva.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.atividadecoletiva;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtividadeColetiva.tbFatAtividadeColetiva;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * As fichas de atividade coletiva; coFatAtividadeColetiva é a chave da ficha.
 */
public class VirtualFactFichaAtividadeColetiva extends VirtualFact<VirtualFactSelector> {

	/**
	 * Path to the key column on this fact's alias, for use in outer queries.
	 */
	public final NumberPath<Long> coFatAtividadeColetiva;

	public VirtualFactFichaAtividadeColetiva(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
		// The name must equal the alias given to coSeqFatAtividadeColetiva in getQuery, or the
		// path names a column the query lacks.
		coFatAtividadeColetiva = Expressions.numberPath(Long.class, alias, "coFatAtividadeColetiva");
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// This table's dimension columns have no 1 suffix, but they go in the same order as the
		// other facts.
		return getQuery(selectors, tbFatAtividadeColetiva,
				tbFatAtividadeColetiva.coDimTempo, tbFatAtividadeColetiva.coDimMunicipio,
				tbFatAtividadeColetiva.coDimUnidadeSaude, tbFatAtividadeColetiva.coDimEquipe,
				tbFatAtividadeColetiva.coDimProfissional, tbFatAtividadeColetiva.coDimCbo,
				tbFatAtividadeColetiva.coSeqFatAtividadeColetiva.as("coFatAtividadeColetiva"));
	}
}
