/*
 * Exposes individual attendance facts as a virtual fact: the constructor passes alias and SQL
 * context up, and getQuery delegates to the inherited overload with the individual attendance
 * table and its columns.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.atendimentoindividual;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoIndividual.tbFatAtendimentoIndividual;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * Os atendimentos da ficha de atendimento individual, na lotação do primeiro profissional.
 */
public class VirtualFactFichaAtendimentoIndividual extends VirtualFact<VirtualFactSelector> {

	public VirtualFactFichaAtendimentoIndividual(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// Columns follow the order shared by the sibling facts (time, municipality, health unit,
		// team, professional, CBO), with nuCns last under its own alias for outer queries.
		return getQuery(selectors, tbFatAtendimentoIndividual,
				tbFatAtendimentoIndividual.coDimTempo, tbFatAtendimentoIndividual.coDimMunicipio,
				tbFatAtendimentoIndividual.coDimUnidadeSaude1, tbFatAtendimentoIndividual.coDimEquipe1,
				tbFatAtendimentoIndividual.coDimProfissional1, tbFatAtendimentoIndividual.coDimCbo1,
				tbFatAtendimentoIndividual.nuCns.as("nuCns"));
	}
}
