package br.gov.alnovex.report.business.impl.relatorioficha.vacinacao;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacao.tbFatVacinacao;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * Os registros da ficha de vacinação.
 */
public class VirtualFactFatVacinacao extends VirtualFact<VirtualFactSelector> {

	public VirtualFactFatVacinacao(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// Selects no nuCns, so vaccination records can only be counted, never split into
		// identified ones.
		return getQuery(selectors, tbFatVacinacao,
				tbFatVacinacao.coDimTempo, tbFatVacinacao.coDimMunicipio,
				tbFatVacinacao.coDimUnidadeSaude, tbFatVacinacao.coDimEquipe,
				tbFatVacinacao.coDimProfissional, tbFatVacinacao.coDimCbo);
	}
}
