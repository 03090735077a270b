/*
 * Exposes dental attendance facts as a virtual fact: the constructor passes alias and SQL context
 * to VirtualFact, and getQuery delegates to the inherited overload with the dental fact table and
 * its columns.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.atendimentoodontologico;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoOdonto.tbFatAtendimentoOdonto;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * Os atendimentos da ficha de atendimento odontológico individual, na lotação do primeiro profissional.
 */
public class VirtualFactFichaAtendimentoOdontologica extends VirtualFact<VirtualFactSelector> {

	public VirtualFactFichaAtendimentoOdontologica(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// The six dimension columns keep the order of the other attendance facts; nuCns comes
		// last, aliased so outer queries can refer to it by that name.
		return getQuery(selectors, tbFatAtendimentoOdonto,
				tbFatAtendimentoOdonto.coDimTempo, tbFatAtendimentoOdonto.coDimMunicipio,
				tbFatAtendimentoOdonto.coDimUnidadeSaude1, tbFatAtendimentoOdonto.coDimEquipe1,
				tbFatAtendimentoOdonto.coDimProfissional1, tbFatAtendimentoOdonto.coDimCbo1,
				tbFatAtendimentoOdonto.nuCns.as("nuCns"));
	}
}
