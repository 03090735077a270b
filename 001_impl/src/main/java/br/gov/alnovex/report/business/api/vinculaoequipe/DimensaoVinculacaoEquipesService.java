package br.gov.alnovex.report.business.api.vinculaoequipe;

import java.util.List;

/**
 * Equipes vinculadas a uma equipe principal, na dimensão.
 */
public interface DimensaoVinculacaoEquipesService {

	/**
	 * A equipe dada (chave da dimensão de equipes) seguida das equipes vinculadas a ela.
	 */
	List<Long> getIdsDimEquipePrincipalMaisDimEquipesVinculadas(Long idDimEquipe);
}
