package br.gov.alnovex.report.business.api.processamento;

import br.gov.alnovex.report.common.api.processamento.FlowMonitoring;
import br.gov.bradebex.esus.async.JobAlreadyStartedException;

import java.util.concurrent.CompletableFuture;

/**
 * Owns the ETL run: one at a time.
 */
public interface RelatorioProcessamentoAsyncService {

	/**
	 * Opens a run and gives the monitoring its flow reports to; refused while a run is on.
	 */
	FlowMonitoring start() throws JobAlreadyStartedException;

	/**
	 * Runs the whole ETL once in the background; the future tells whether the run finished
	 * (TRUE) or failed (FALSE). Refused while a run is on.
	 */
	CompletableFuture<Boolean> processar() throws JobAlreadyStartedException;

	/**
	 * While this is true, start and processar are refused.
	 */
	boolean isRunning();

	/**
	 * Ends the current run, so that a new one can be started.
	 */
	void processFinished();
}
