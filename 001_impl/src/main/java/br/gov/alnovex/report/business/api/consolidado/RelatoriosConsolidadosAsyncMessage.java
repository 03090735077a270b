package br.gov.alnovex.report.business.api.consolidado;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Fim de um relatório de situação do território: o arquivo (zip quando csv), ou a exceção que o
 * impediu.
 */
@Getter
@AllArgsConstructor
public class RelatoriosConsolidadosAsyncMessage {

	private final byte[] report;
	private final Exception exception;
	/**
	 * True when report holds the zipped CSV, otherwise the PDF.
	 */
	private final Boolean csv;
}
