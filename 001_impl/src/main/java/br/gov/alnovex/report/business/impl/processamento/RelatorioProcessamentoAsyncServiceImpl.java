/*
 * Guards the report processing run with one named job in AsyncJobManager and keeps the
 * FlowMonitoring of that run. start registers the job and creates a new monitoring, processar
 * passes that monitoring to ReportEtlStarter, and processFinished clears the monitoring and
 * unregisters the job. isRunning only asks whether the job is registered.
 */
package br.gov.alnovex.report.business.impl.processamento;

import br.gov.alnovex.report.business.api.processamento.RelatorioProcessamentoAsyncService;
import br.gov.alnovex.report.business.impl.etl.ReportEtlStarter;
import br.gov.alnovex.report.common.api.processamento.FlowMonitoring;
import br.gov.bradebex.esus.async.AsyncJobManager;
import br.gov.bradebex.esus.async.JobAlreadyStartedException;

import java.util.concurrent.CompletableFuture;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class RelatorioProcessamentoAsyncServiceImpl implements RelatorioProcessamentoAsyncService {

	private static final String JOB = "relatorio-processamento";

	private final AsyncJobManager asyncJobManager;
	// the starter reports the end of its run back here: lazy, to break the cycle
	private final ReportEtlStarter reportEtlStarter;

	/**
	 * volatile so that a thread calling getFlowMonitoring sees the value set by start or cleared
	 * by processFinished on another thread.
	 */
	private volatile FlowMonitoring flowMonitoring;

	public RelatorioProcessamentoAsyncServiceImpl(AsyncJobManager asyncJobManager, @Lazy ReportEtlStarter reportEtlStarter) {
		this.asyncJobManager = asyncJobManager;
		this.reportEtlStarter = reportEtlStarter;
	}

	@Override
	public CompletableFuture<Boolean> processar() throws JobAlreadyStartedException {
		// start runs before the starter is called, so the job is registered and the monitoring
		// exists when the run begins. If registration throws, nothing is started.
		return reportEtlStarter.start(start());
	}

	@Override
	public FlowMonitoring start() throws JobAlreadyStartedException {
		// Registering first means that if registerJob throws, the current run's monitoring is not
		// replaced.
		asyncJobManager.registerJob(JOB);
		flowMonitoring = new FlowMonitoring();
		return flowMonitoring;
	}

	@Override
	public boolean isRunning() {
		return asyncJobManager.isRegistered(JOB);
	}

	@Override
	public void processFinished() {
		// The monitoring is cleared before the job is unregistered, so once isRunning returns
		// false, getFlowMonitoring already returns null.
		flowMonitoring = null;
		asyncJobManager.unregisterJob(JOB);
	}

	/**
	 * The monitoring of the run in progress, null when none.
	 */
	public FlowMonitoring getFlowMonitoring() {
		return flowMonitoring;
	}
}
