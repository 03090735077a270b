package br.ufsc.bridge.pec.backend.integration.exception;

import lombok.Getter;
import lombok.Setter;

/**
 * Falha de transporte de uma ficha do território (ficha ilegível, ausente ou recusada pela
 * validação), com o imóvel e o cidadão a que o erro fica registrado.
 */
@Getter
@Setter
public class TerritorioTransportException extends RuntimeException {

	/**
	 * Both ids stay null until set through the setters after construction.
	 */
	private Long imovelId;

	private Long cidadaoId;

	public TerritorioTransportException(String message, Throwable cause) {
		super(message, cause);
	}
}
