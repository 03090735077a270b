/*
 * Maintains the team-link dimension: one row per pair of team dimension keys, main and linked.
 * Loads clear the table and queue new pairs through the ETL batch. Lookups return a team plus
 * every team linked under it, for filtering reports by team.
 */
package br.gov.alnovex.report.business.impl.vinculacaoequipes;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimVinculacaoEquipes.tbDimVinculacaoEquipes;

import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.vinculaoequipe.DimensaoVinculacaoEquipesService;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Dimensão das vinculações entre equipes (tb_dim_vinculacao_equipes), em chaves da dimensão de
 * equipes; refeita inteira a cada carga.
 */
@Service
@Transactional
public class DimensaoVinculacaoEquipesServiceImpl implements DimensaoVinculacaoEquipesService {

	@Inject
	SQLContext sqlContext;

	/**
	 * Removes every row so a load can rebuild the dimension from scratch. Call it before the
	 * insertBatch calls of that load.
	 */
	public void truncate() {
		sqlContext.truncate(tbDimVinculacaoEquipes);
	}

	/**
	 * Adds the row to the ETL context's batch instead of executing an insert here. The write
	 * therefore happens on the context's terms.
	 */
	public void insertBatch(ReportEtlContext reportEtlContext, Long coDimEquipePrincipal, Long coDimEquipeVinculada) {
		reportEtlContext.insertBatch(new Record(tbDimVinculacaoEquipes)
				.set(tbDimVinculacaoEquipes.coDimEquipePrincipal, coDimEquipePrincipal)
				.set(tbDimVinculacaoEquipes.coDimEquipeVinculada, coDimEquipeVinculada));
	}

	/**
	 * Returns the given key first, followed by the linked keys from the rows where it is the main
	 * team. Example: team 5 linked to 7 and 9 gives [5, 7, 9], or [5, 9, 7], because the query
	 * sets no order. A team with no links gives just [5].
	 */
	@Override
	public List<Long> getIdsDimEquipePrincipalMaisDimEquipesVinculadas(Long idDimEquipe) {
		List<Long> ids = new ArrayList<>();
		// The given team is always included, even when the table holds no row for it.
		ids.add(idDimEquipe);
		ids.addAll(sqlContext.newQuery()
				.select(tbDimVinculacaoEquipes.coDimEquipeVinculada)
				.from(tbDimVinculacaoEquipes)
				.where(tbDimVinculacaoEquipes.coDimEquipePrincipal.eq(idDimEquipe))
				.fetch());
		return ids;
	}
}
