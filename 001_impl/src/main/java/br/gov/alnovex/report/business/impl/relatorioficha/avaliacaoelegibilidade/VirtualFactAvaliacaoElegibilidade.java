/*
 * Exposes eligibility-and-admission fichas as a virtual fact: the constructor passes alias and SQL
 * context to VirtualFact, and getQuery delegates to the inherited overload with this fact table
 * and its columns.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.avaliacaoelegibilidade;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAvaliacaoElegibilidade.tbFatAvaliacaoElegibilidade;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * As fichas de avaliação de elegibilidade e admissão, na lotação do primeiro profissional.
 */
public class VirtualFactAvaliacaoElegibilidade extends VirtualFact<VirtualFactSelector> {

	public VirtualFactAvaliacaoElegibilidade(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// Only the six dimension columns, in the order the other facts use; unlike the attendance
		// facts, no nuCns column is added.
		return getQuery(selectors, tbFatAvaliacaoElegibilidade,
				tbFatAvaliacaoElegibilidade.coDimTempo, tbFatAvaliacaoElegibilidade.coDimMunicipio,
				tbFatAvaliacaoElegibilidade.coDimUnidadeSaude1, tbFatAvaliacaoElegibilidade.coDimEquipe1,
				tbFatAvaliacaoElegibilidade.coDimProfissional1, tbFatAvaliacaoElegibilidade.coDimCbo1);
	}
}
