package br.ufsc.bridge.pec.backend.integration;

import br.ufsc.bridge.pec.model.territorio.CidadaoNucleoFamiliar;
import br.ufsc.bridge.pec.model.territorio.GrauParentesco;

import java.util.Set;

/**
 * Os núcleos familiares dos cidadãos: gravação, remoção e as buscas por cidadão e por documento
 * do responsável.
 */
public interface CidadaoNucleoFamiliarServiceEsusIntegrationService {

	void persist(CidadaoNucleoFamiliar cidadaoNucleoFamiliar);

	/**
	 * Returns the dependents of the given responsáveis. Each entry may be a CPF or a CNS.
	 */
	Set<CidadaoNucleoFamiliar> getDependentesByCnsCpfResponsavel(Set<String> cpfCnss);

	Set<CidadaoNucleoFamiliar> getCidadaoNucleoFamiliarByCidadaoId(Long cidadaoId);

	/**
	 * Returns the responsáveis' own núcleos.
	 */
	Set<CidadaoNucleoFamiliar> getCidadaoNucleoFamiliarResponsavelByCpfCns(Set<String> cpfCns);

	GrauParentesco getGrauParentescoById(Long id);

	/**
	 * Takes ids, unlike persist, which takes the entity.
	 */
	void delete(Set<Long> idsCidadaoNucleoFamiliar);
}
