/*
 * Validation refusal that carries a fixed user message: the reports have not been processed yet.
 */
package br.gov.alnovex.report.business.api.etl;

public class ETLNaoProcessadoException extends ETLValidacaoException {

	private static final long serialVersionUID = 1L;

	public ETLNaoProcessadoException() {
		super("Os relatórios ainda não foram processados.");
	}
}
