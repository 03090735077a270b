package br.gov.alnovex.report.business.impl.relatorioficha.resumoproducao;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * As fichas de cadastro individual.
 */
public class VirtualFactProducaoFichaCadastroIndividual extends VirtualFact<VirtualFactSelector> {

	public VirtualFactProducaoFichaCadastroIndividual(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// nuCns is aliased so the outer query can read it by that name and count the fichas that
		// identify the citizen.
		return getQuery(selectors, tbFatCadIndividual,
				tbFatCadIndividual.coDimTempo, tbFatCadIndividual.coDimMunicipio,
				tbFatCadIndividual.coDimUnidadeSaude, tbFatCadIndividual.coDimEquipe,
				tbFatCadIndividual.coDimProfissional, tbFatCadIndividual.coDimCbo,
				tbFatCadIndividual.nuCns.as("nuCns"));
	}
}
