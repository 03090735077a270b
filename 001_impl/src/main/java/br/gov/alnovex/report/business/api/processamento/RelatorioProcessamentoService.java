package br.gov.alnovex.report.business.api.processamento;

import java.util.Collection;
import java.util.Map;

/**
 * Marks the control rows of the received forms (tb_relatorio_processamento) as processed.
 */
public interface RelatorioProcessamentoService {

	/**
	 * Each id maps to the error that stopped its form.
	 */
	void markProcessedWithError(Map<Long, Throwable> idsErrors);

	/**
	 * The ids are co_seq_relatorio_processamento keys.
	 */
	void markProcessedCorrectly(Collection<Long> coSeqRelatorioProcessamentos);
}
