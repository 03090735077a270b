package br.gov.alnovex.report.business.api.etl;

/**
 * A failure of the database itself: the work of the step must be rolled back.
 */
public class ETLRolbackException extends ETLException {

	private static final long serialVersionUID = 1L;

	public ETLRolbackException(Throwable cause) {
		// The message is taken from the cause, so a null cause throws NullPointerException here.
		super(cause.getMessage(), cause);
	}

	public ETLRolbackException(String message, Throwable cause) {
		super(message, cause);
	}
}
