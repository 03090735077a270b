package br.ufsc.bridge.pec.backend.integration.model.territorio;

import lombok.Getter;
import lombok.Setter;

/**
 * Endereço de um imóvel em aldeia: DSEI, polo base e aldeia, UF e município pelos seus ids.
 */
@Getter
@Setter
public class EnderecoIndigenaOldPecDto {

	private Long dseiId;
	private Long poloBaseId;
	private Long aldeiaId;
	private Long ufId;
	private Long municipioId;
	/**
	 * Text, so it may hold values that are not digits.
	 */
	private String numero;
}
