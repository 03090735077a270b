/*
 * Exposes home-care attendance facts as a virtual fact: the constructor hands the alias and SQL
 * context to VirtualFact, and getQuery delegates to the inherited overload with the home-care fact
 * table and its columns.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.atendimentodomiciliar;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoDomiciliar.tbFatAtendimentoDomiciliar;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * Os atendimentos da ficha de atendimento domiciliar, na lotação do primeiro profissional.
 */
public class VirtualFactFichaAtendimentoDomiciliar extends VirtualFact<VirtualFactSelector> {

	public VirtualFactFichaAtendimentoDomiciliar(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// Same column order as the sibling virtual facts: time, municipality, health unit, team,
		// professional and CBO, then nuCns aliased by name so an outer query can reference it.
		return getQuery(selectors, tbFatAtendimentoDomiciliar,
				tbFatAtendimentoDomiciliar.coDimTempo, tbFatAtendimentoDomiciliar.coDimMunicipio,
				tbFatAtendimentoDomiciliar.coDimUnidadeSaude1, tbFatAtendimentoDomiciliar.coDimEquipe1,
				tbFatAtendimentoDomiciliar.coDimProfissional1, tbFatAtendimentoDomiciliar.coDimCbo1,
				tbFatAtendimentoDomiciliar.nuCns.as("nuCns"));
	}
}
