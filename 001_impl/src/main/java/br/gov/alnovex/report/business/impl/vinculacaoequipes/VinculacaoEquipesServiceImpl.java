package br.gov.alnovex.report.business.impl.vinculacaoequipes;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbVinculacaoEquipes.tbVinculacaoEquipes;

import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEquipe;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Vinculações entre equipes do sistema de origem (tb_vinculacao_equipes), lidas pelo INE.
 */
@Service
@Transactional
public class VinculacaoEquipesServiceImpl {

	@Inject
	SQLContext sqlContext;

	/**
	 * INE de cada equipe principal das vinculações de idMin a idMax (inclusive) com os INEs das
	 * equipes vinculadas a ela.
	 */
	public Map<String, Set<String>> getMapIneEquipePrincipalToEquipesVinculadas(Long idMin, Long idMax) {
		// tb_equipe is joined twice, once per side of the link, so each side needs its own alias.
		QTbEquipe principal = new QTbEquipe("equipe_principal");
		QTbEquipe vinculada = new QTbEquipe("equipe_vinculada");
		Map<String, Set<String>> map = new LinkedHashMap<>();
		// Inner joins drop links whose team row is missing; between includes both idMin and idMax.
		for (Tuple tuple : sqlContext.newQuery()
				.select(principal.nuIne, vinculada.nuIne)
				.from(tbVinculacaoEquipes)
				.join(principal).on(principal.coSeqEquipe.eq(tbVinculacaoEquipes.coEquipePrincipal))
				.join(vinculada).on(vinculada.coSeqEquipe.eq(tbVinculacaoEquipes.coEquipeVinculada))
				.where(tbVinculacaoEquipes.coSeqVinculacaoEquipes.between(idMin, idMax))
				.fetch()) {
			// The sets keep first-seen order and drop repeated INEs under the same principal.
			map.computeIfAbsent(tuple.get(principal.nuIne), ine -> new LinkedHashSet<>()).add(tuple.get(vinculada.nuIne));
		}
		return map;
	}
}
