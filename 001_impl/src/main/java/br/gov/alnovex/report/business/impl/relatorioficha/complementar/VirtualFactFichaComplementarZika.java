/*
 * Exposes the complementary Zika/microcephaly fact table as a subquery that panel reports filter
 * and count. It selects only the time, municipality, health unit, team, professional and CBO
 * dimension keys.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.complementar;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatComplementar.tbFatComplementar;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * As fichas complementares de síndrome neurológica por Zika/microcefalia.
 */
public class VirtualFactFichaComplementarZika extends VirtualFact<VirtualFactSelector> {

	public VirtualFactFichaComplementarZika(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// Passes the selectors, the table and its dimension keys to the inherited getQuery. No
		// nuCns column is selected, so an outer query reading that alias cannot run over this
		// subquery.
		return getQuery(selectors, tbFatComplementar,
				tbFatComplementar.coDimTempo, tbFatComplementar.coDimMunicipio,
				tbFatComplementar.coDimUnidadeSaude, tbFatComplementar.coDimEquipe,
				tbFatComplementar.coDimProfissional, tbFatComplementar.coDimCbo);
	}
}
