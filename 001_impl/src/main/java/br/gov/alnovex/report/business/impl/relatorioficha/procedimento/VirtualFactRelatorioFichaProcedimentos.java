/*
 * Exposes the procedure attendance fact table as a filterable subquery. It selects the common
 * dimension keys and the citizen's CNS, aliased so outer queries can reach it by name.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.procedimento;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedAtend.tbFatProcedAtend;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * Os atendimentos da ficha de procedimentos.
 */
public class VirtualFactRelatorioFichaProcedimentos extends VirtualFact<VirtualFactSelector> {

	public VirtualFactRelatorioFichaProcedimentos(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// The six dimension keys go first, like every fact here. nuCns is the extra column the
		// production summary counts when it checks for identified citizens.
		return getQuery(selectors, tbFatProcedAtend,
				tbFatProcedAtend.coDimTempo, tbFatProcedAtend.coDimMunicipio,
				tbFatProcedAtend.coDimUnidadeSaude, tbFatProcedAtend.coDimEquipe,
				tbFatProcedAtend.coDimProfissional, tbFatProcedAtend.coDimCbo,
				tbFatProcedAtend.nuCns.as("nuCns"));
	}
}
