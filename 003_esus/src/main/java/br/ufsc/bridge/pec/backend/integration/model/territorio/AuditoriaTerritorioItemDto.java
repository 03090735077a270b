package br.ufsc.bridge.pec.backend.integration.model.territorio;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Um imóvel alterado e o uuid da ficha que o alterou.
 */
@Getter
@AllArgsConstructor
public class AuditoriaTerritorioItemDto {

	/**
	 * Returned by inativarImovel of TerritorioIntegrationEsusService.
	 */
	private final Long imovelId;
	private final String uuid;
}
