package br.gov.bradebex.esus.transport.transmissible;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma ficha a transmitir: o seu uuid e, depois de carregada, a ficha serializada.
 */
@Getter
@Setter
public class TransmissibleDto {

	private String uuid;

	/**
	 * Null until loadTransmissible fills it from the Transmissible.
	 */
	private byte[] dadoSerializado;
}
