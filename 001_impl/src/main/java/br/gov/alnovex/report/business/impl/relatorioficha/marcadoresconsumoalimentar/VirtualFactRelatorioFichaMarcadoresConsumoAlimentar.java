/*
 * Exposes the food-consumption-markers fact table as a filterable subquery. It selects the six
 * dimension keys shared by the panel facts plus the citizen's CNS, so reports can count identified
 * citizens.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.marcadoresconsumoalimentar;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatMarcaConsumoAlimnt.tbFatMarcaConsumoAlimnt;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * As fichas de marcadores de consumo alimentar.
 */
public class VirtualFactRelatorioFichaMarcadoresConsumoAlimentar extends VirtualFact<VirtualFactSelector> {

	public VirtualFactRelatorioFichaMarcadoresConsumoAlimentar(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// The CNS is aliased nuCns because RelatorioFichasResumoProducaoServiceImpl reads it as
		// Expressions.stringPath(alias, "nuCns"). Renaming the alias breaks that count.
		return getQuery(selectors, tbFatMarcaConsumoAlimnt,
				tbFatMarcaConsumoAlimnt.coDimTempo, tbFatMarcaConsumoAlimnt.coDimMunicipio,
				tbFatMarcaConsumoAlimnt.coDimUnidadeSaude, tbFatMarcaConsumoAlimnt.coDimEquipe,
				tbFatMarcaConsumoAlimnt.coDimProfissional, tbFatMarcaConsumoAlimnt.coDimCbo,
				tbFatMarcaConsumoAlimnt.nuCns.as("nuCns"));
	}
}
