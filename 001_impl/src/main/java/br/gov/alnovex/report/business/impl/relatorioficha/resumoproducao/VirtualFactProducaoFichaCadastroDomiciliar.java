package br.gov.alnovex.report.business.impl.relatorioficha.resumoproducao;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * As fichas de cadastro domiciliar e territorial.
 */
public class VirtualFactProducaoFichaCadastroDomiciliar extends VirtualFact<VirtualFactSelector> {

	public VirtualFactProducaoFichaCadastroDomiciliar(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// Selects no nuCns, so this type can only be counted; the production summary must not ask
		// it for identified rows.
		return getQuery(selectors, tbFatCadDomiciliar,
				tbFatCadDomiciliar.coDimTempo, tbFatCadDomiciliar.coDimMunicipio,
				tbFatCadDomiciliar.coDimUnidadeSaude, tbFatCadDomiciliar.coDimEquipe,
				tbFatCadDomiciliar.coDimProfissional, tbFatCadDomiciliar.coDimCbo);
	}
}
