package br.ufsc.bridge.pec.backend.security.exception;

/**
 * Refusal of a request the backend answers with "400 Bad Request".
 */
public class HttpBadRequest extends RuntimeException {

	/**
	 * Unchecked, so it passes through methods without a throws clause while keeping the cause.
	 */
	public HttpBadRequest(String message, Throwable cause) {
		super(message, cause);
	}
}
