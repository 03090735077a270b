package br.ufsc.bridge.pec.backend.integration.model.territorio;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * O imóvel (nulo num imóvel novo) e os cidadãos cujas fichas pendentes se processam.
 */
@Getter
@AllArgsConstructor
public class ProcessamentoTerritorioDto {

	private final Long imovelId;
	/**
	 * The list is held as given, not copied.
	 */
	private final List<Long> cidadaosIds;
}
