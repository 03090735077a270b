package br.ufsc.bridge.pec.backend.integration;

import br.ufsc.bridge.pec.backend.integration.model.transmissible.CadastroIndividualThriftDto;

/**
 * Leitura e gravação de uma ficha de cadastro individual (FCI) pelo seu uuid.
 */
public interface CadastroIndividualIntegrationEsusService {

	CadastroIndividualThriftDto loadCadastroIndividual(String uuid);

	/**
	 * Takes the same DTO type that load returns, so a loaded ficha can be saved back.
	 */
	void saveCadastroIndividual(CadastroIndividualThriftDto esusDto, String versao);
}
