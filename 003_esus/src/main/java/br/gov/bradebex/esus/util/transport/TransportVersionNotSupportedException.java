/*
 * Checked exception for a record whose layout version is not accepted; it carries only a message.
 */
package br.gov.bradebex.esus.util.transport;

public class TransportVersionNotSupportedException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransportVersionNotSupportedException(String message) {
		super(message);
	}
}
