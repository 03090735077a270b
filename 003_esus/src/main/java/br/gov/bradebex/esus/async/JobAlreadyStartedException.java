/*
 * Checked exception that registerJob throws when its key is already registered.
 */
package br.gov.bradebex.esus.async;

public class JobAlreadyStartedException extends Exception {

	private static final long serialVersionUID = 1L;

	public JobAlreadyStartedException() {
		super("O processamento já está em andamento.");
	}
}
