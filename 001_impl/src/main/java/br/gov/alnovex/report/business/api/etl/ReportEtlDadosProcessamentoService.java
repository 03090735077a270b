package br.gov.alnovex.report.business.api.etl;

import br.gov.alnovex.report.common.api.processamento.DadosProcessamentoRelatorioDTO;

/**
 * State of the ETL runs, and the locks that keep reports off the data while a run writes it.
 */
public interface ReportEtlDadosProcessamentoService {

	DadosProcessamentoRelatorioDTO loadSituacao();

	/**
	 * A refusal comes as an ETLValidacaoException whose message is meant for the user.
	 */
	DadosProcessamentoRelatorioDTO assertLockProcessamentoProducao() throws ETLValidacaoException;

	/**
	 * Same check, for the data of the consolidated reports.
	 */
	DadosProcessamentoRelatorioDTO assertLockProcessamentoConsolidados() throws ETLValidacaoException;

	/**
	 * Makes the next run reprocess everything.
	 */
	void marcarRelatoriosParaReprocessamento(Long atorPapelId);
}
