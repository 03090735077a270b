package br.gov.alnovex.report.business.api.etl;

/**
 * A step of the ETL could not do its work.
 */
public class ETLException extends Exception {

	private static final long serialVersionUID = 1L;

	public ETLException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause so the underlying failure stays reachable.
	 */
	public ETLException(String message, Throwable cause) {
		super(message, cause);
	}
}
