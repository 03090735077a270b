package br.ufsc.bridge.pec.backend.integration.exception;

/**
 * Falha ao gravar uma ficha a transmitir.
 */
public class SaveTransmissibleEsusException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it; the cause is kept.
	 */
	public SaveTransmissibleEsusException(Exception cause) {
		super(cause);
	}
}
