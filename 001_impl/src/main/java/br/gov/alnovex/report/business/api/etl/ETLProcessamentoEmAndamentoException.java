/*
 * Validation refusal with a fixed user message saying report processing is under way, caught along
 * with the other ETLValidacaoException refusals.
 */
package br.gov.alnovex.report.business.api.etl;

public class ETLProcessamentoEmAndamentoException extends ETLValidacaoException {

	private static final long serialVersionUID = 1L;

	public ETLProcessamentoEmAndamentoException() {
		super("O processamento dos relatórios está em andamento.");
	}
}
