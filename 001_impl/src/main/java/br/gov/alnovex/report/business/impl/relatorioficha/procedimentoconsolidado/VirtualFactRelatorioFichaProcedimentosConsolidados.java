/*
 * Exposes the procedure fact table as a subquery that also carries the consolidated procedure
 * quantities. Outer queries reach each quantity through a public NumberPath built on the same
 * alias the subquery is mounted under. The constructor and getQuery must therefore agree on every
 * column name.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.procedimentoconsolidado;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedimento.tbFatProcedimento;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

/**
 * As fichas de procedimentos com as quantidades dos procedimentos consolidados (nrProcConsdd*).
 */
public class VirtualFactRelatorioFichaProcedimentosConsolidados extends VirtualFact<VirtualFactSelector> {

	/**
	 * Typed handles for the consolidated quantity columns of the subquery. They are only valid in
	 * a query that mounts getQuery's result under the alias given to the constructor.
	 */
	public final NumberPath<Integer> nrProcConsddPressaoArteria;
	public final NumberPath<Integer> nrProcConsddTemperatura;
	public final NumberPath<Integer> nrProcConsddCurativoSimple;
	public final NumberPath<Integer> nrProcConsddMateExameLabo;
	public final NumberPath<Integer> nrProcConsddGlicemiaCapila;
	public final NumberPath<Integer> nrProcConsddMedicaoAltura;
	public final NumberPath<Integer> nrProcConsddMedicaoPeso;

	public VirtualFactRelatorioFichaProcedimentosConsolidados(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
		// Each path is built as alias.name, and the name must equal the .as(...) label in
		// getQuery. For example, "nrProcConsddTemperatura" here resolves to the column selected as
		// nrProcConsddTemperatura below, so a typo in either place leaves the outer query pointing
		// at a column that does not exist.
		nrProcConsddPressaoArteria = Expressions.numberPath(Integer.class, alias, "nrProcConsddPressaoArteria");
		nrProcConsddTemperatura = Expressions.numberPath(Integer.class, alias, "nrProcConsddTemperatura");
		nrProcConsddCurativoSimple = Expressions.numberPath(Integer.class, alias, "nrProcConsddCurativoSimple");
		nrProcConsddMateExameLabo = Expressions.numberPath(Integer.class, alias, "nrProcConsddMateExameLabo");
		nrProcConsddGlicemiaCapila = Expressions.numberPath(Integer.class, alias, "nrProcConsddGlicemiaCapila");
		nrProcConsddMedicaoAltura = Expressions.numberPath(Integer.class, alias, "nrProcConsddMedicaoAltura");
		nrProcConsddMedicaoPeso = Expressions.numberPath(Integer.class, alias, "nrProcConsddMedicaoPeso");
	}

	@Override
	public SQLQuery<Tuple> getQuery(VirtualFactSelector selectors) {
		// After the six dimension keys, each consolidated column is relabelled with the exact name
		// its constructor path uses. Adding a quantity needs both a new field and a matching
		// .as(...) here.
		return getQuery(selectors, tbFatProcedimento,
				tbFatProcedimento.coDimTempo, tbFatProcedimento.coDimMunicipio,
				tbFatProcedimento.coDimUnidadeSaude, tbFatProcedimento.coDimEquipe,
				tbFatProcedimento.coDimProfissional, tbFatProcedimento.coDimCbo,
				tbFatProcedimento.nrProcConsddPressaoArteria.as("nrProcConsddPressaoArteria"), tbFatProcedimento.nrProcConsddTemperatura.as("nrProcConsddTemperatura"),
				tbFatProcedimento.nrProcConsddCurativoSimple.as("nrProcConsddCurativoSimple"), tbFatProcedimento.nrProcConsddMateExameLabo.as("nrProcConsddMateExameLabo"),
				tbFatProcedimento.nrProcConsddGlicemiaCapila.as("nrProcConsddGlicemiaCapila"), tbFatProcedimento.nrProcConsddMedicaoAltura.as("nrProcConsddMedicaoAltura"),
				tbFatProcedimento.nrProcConsddMedicaoPeso.as("nrProcConsddMedicaoPeso"));
	}
}
