package br.gov.alnovex.report.business.api.etl;

/**
 * A request refused with a message for the user.
 */
public class ETLValidacaoException extends ETLException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message, with no cause. The message is meant for the user.
	 */
	public ETLValidacaoException(String message) {
		super(message);
	}
}
