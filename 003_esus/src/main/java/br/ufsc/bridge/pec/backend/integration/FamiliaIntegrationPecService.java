package br.ufsc.bridge.pec.backend.integration;

import br.ufsc.bridge.pec.model.territorio.Familia;
import br.ufsc.bridge.pec.model.territorio.RendaFamiliar;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * As famílias dos imóveis: buscas por imóvel, por documento do responsável e por território
 * (CNES e INE; nulos não filtram), gravação e remoção das repetidas.
 */
public interface FamiliaIntegrationPecService {

	Set<Familia> findFamiliasByDomicilioAndTerritorio(Long domicilioId, String cnes, String ine);

	void save(Familia familia);

	RendaFamiliar getRendaFamiliarById(Long id);

	/**
	 * Same lookup as the next method, without the territory filter.
	 */
	Collection<Familia> findFamiliasByCpfCnsResponsavel(Set<String> cpfCns);

	Set<Familia> findFamiliasByCpfCnsResponsavelAndTerritorio(Set<String> cpfCns, String cnes, String ine);

	/**
	 * Works on one document, unlike the set-based lookups.
	 */
	List<Long> removerDuplicadasByCpfCnsResponsavel(String cpfCns);
}
