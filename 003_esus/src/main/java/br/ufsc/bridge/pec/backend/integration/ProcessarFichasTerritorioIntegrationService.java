package br.ufsc.bridge.pec.backend.integration;

import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessamentoTerritorioDto;

/**
 * Envia e aplica as fichas de cadastro ainda não enviadas de um imóvel e dos seus cidadãos.
 */
public interface ProcessarFichasTerritorioIntegrationService {

	/**
	 * Returns a boxed Boolean, so unboxing a null result would throw.
	 */
	Boolean processarFichasPendenteProcessamento(ProcessamentoTerritorioDto input);
}
