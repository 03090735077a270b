package br.gov.alnovex.report.common.api.painelquadros;

/**
 * Formato de saída de um relatório.
 */
public enum QuadroType {
	JASPER_REPORTS_PDF, CSV_FILE
}
