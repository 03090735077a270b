package br.ufsc.bridge.pec.backend.integration;

import br.ufsc.bridge.pec.model.territorio.CidadaoNucleoFamiliar;
import br.ufsc.bridge.pec.model.territorio.Familia;

import java.util.Set;

/**
 * Marca os cidadãos cujo acompanhamento de cidadãos vinculados deve ser recalculado.
 */
public interface AcompanhamentoCidadaosVinculadosService {

	/**
	 * Same marking, reached through family nuclei instead of whole families.
	 */
	void marcarParaReprocessamentoByNucleosFamiliares(Set<CidadaoNucleoFamiliar> nucleosFamiliares);

	void marcarParaReprocessamentoByFamilias(Set<Familia> familias);
}
