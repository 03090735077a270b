/*
 * Checked exception that holds the list of validation messages; its message is those messages
 * joined by "; ".
 */
package br.gov.bradebex.esus.util.transport;

import java.util.List;

public class TransportValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<String> errors;

	public TransportValidationException(List<String> errors) {
		super(String.join("; ", errors));
		this.errors = errors;
	}

	public List<String> getErrors() {
		return errors;
	}
}
