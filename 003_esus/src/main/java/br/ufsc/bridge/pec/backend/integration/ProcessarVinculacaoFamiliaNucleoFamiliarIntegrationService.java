package br.ufsc.bridge.pec.backend.integration;

import br.ufsc.bridge.pec.model.territorio.Familia;

import java.util.Set;

/**
 * Vincula os núcleos familiares dos cidadãos às famílias.
 */
public interface ProcessarVinculacaoFamiliaNucleoFamiliarIntegrationService {

	/**
	 * One call handles the whole set of families.
	 */
	void processarVinculacao(Set<Familia> familias);
}
