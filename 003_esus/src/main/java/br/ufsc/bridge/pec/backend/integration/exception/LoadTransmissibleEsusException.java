package br.ufsc.bridge.pec.backend.integration.exception;

/**
 * Falha ao ler uma ficha transmitida.
 */
public class LoadTransmissibleEsusException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it; the cause is kept.
	 */
	public LoadTransmissibleEsusException(Exception cause) {
		super(cause);
	}
}
