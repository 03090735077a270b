package br.gov.alnovex.report.business.api.relatoriofichas.message;

import lombok.Getter;

/**
 * Fim de um relatório de fichas: o arquivo, ou a exceção que o impediu.
 */
@Getter
public class RelatorioFichasAsyncMessage {

	/**
	 * Each constructor sets one of report and exception and leaves the other null.
	 */
	private final byte[] report;
	private final Exception exception;

	public RelatorioFichasAsyncMessage(byte[] report) {
		this.report = report;
		this.exception = null;
	}

	public RelatorioFichasAsyncMessage(Exception exception) {
		this.report = null;
		this.exception = exception;
	}
}
