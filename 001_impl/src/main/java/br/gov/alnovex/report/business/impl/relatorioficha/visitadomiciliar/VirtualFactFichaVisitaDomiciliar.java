package br.gov.alnovex.report.business.impl.relatorioficha.visitadomiciliar;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVisitaDomiciliar.tbFatVisitaDomiciliar;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * As visitas da ficha de visita domiciliar e territorial.
 */
public class VirtualFactFichaVisitaDomiciliar extends VirtualFact<VirtualFactSelector> {

	public VirtualFactFichaVisitaDomiciliar(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// The "nuCns" alias lets the outer query count visits that identify the citizen; the name
		// must match the one it reads.
		return getQuery(selectors, tbFatVisitaDomiciliar,
				tbFatVisitaDomiciliar.coDimTempo, tbFatVisitaDomiciliar.coDimMunicipio,
				tbFatVisitaDomiciliar.coDimUnidadeSaude, tbFatVisitaDomiciliar.coDimEquipe,
				tbFatVisitaDomiciliar.coDimProfissional, tbFatVisitaDomiciliar.coDimCbo,
				tbFatVisitaDomiciliar.nuCns.as("nuCns"));
	}
}
