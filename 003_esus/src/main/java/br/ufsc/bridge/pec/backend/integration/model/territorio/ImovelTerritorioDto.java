package br.ufsc.bridge.pec.backend.integration.model.territorio;

import lombok.Getter;
import lombok.Setter;

/**
 * Um imóvel do território, pelo seu id.
 */
@Getter
@Setter
public class ImovelTerritorioDto {

	/**
	 * The id stays null until set.
	 */
	private Long id;
}
