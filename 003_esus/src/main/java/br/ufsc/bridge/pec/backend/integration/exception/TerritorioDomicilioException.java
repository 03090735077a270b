package br.ufsc.bridge.pec.backend.integration.exception;

import lombok.Getter;

/**
 * Um imóvel do território não pode ser tratado: falta um dado dele.
 */
@Getter
public class TerritorioDomicilioException extends RuntimeException {

	/**
	 * May be null; the constructor does not check it.
	 */
	private final Long imovelId;

	public TerritorioDomicilioException(Long imovelId, String message) {
		super(message);
		this.imovelId = imovelId;
	}
}
