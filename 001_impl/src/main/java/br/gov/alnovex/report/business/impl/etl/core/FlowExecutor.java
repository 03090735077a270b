/*
 * Runs a tree of steps. executeFlow numbers every node for monitoring, loads the stored ETL
 * settings into one provider held by a single channel context, walks the tree, and saves the
 * settings back even when a step fails. Sequential flows run their children in order on the
 * calling thread; parallel flows start each child on a branch thread and wait for all. A leaf is
 * resolved to a Spring bean and dispatched by processor type to the paginated, collection-paged or
 * single runner, whose future is waited on, so each step has ended before execute returns.
 */
package br.gov.alnovex.report.business.impl.etl.core;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcErros.tbDadoRelProcErros;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlConfigurationProvider;
import br.gov.alnovex.report.business.impl.etl.core.concurrent.EtlAsyncExecutor;
import br.gov.alnovex.report.business.impl.etl.core.pagination.ConditionalPaginationProcessor;
import br.gov.alnovex.report.business.impl.etl.core.pagination.PaginationProcessor;
import br.gov.alnovex.report.business.impl.etl.core.pagination.PaginationProcessorRunner;
import br.gov.alnovex.report.business.impl.etl.service.DadoRelProcessamentoService;
import br.gov.alnovex.report.common.api.processamento.Flow;
import br.gov.alnovex.report.common.api.processamento.FlowMonitoring;
import br.gov.alnovex.report.common.api.processamento.Processor;
import br.gov.alnovex.report.common.api.processamento.Step;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;
import br.gov.bradebex.esus.sql.query.SQLContext;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import lombok.RequiredArgsConstructor;

/**
 * Runs a flow: every step, in flow order, through the runner of its kind of processor, with one
 * channel context for the whole run. A failing step stops the flow: its error is recorded in
 * tb_dado_rel_proc_erros and thrown on.
 */
@Service
@RequiredArgsConstructor
public class FlowExecutor {

	private static final Logger log = LoggerFactory.getLogger(FlowExecutor.class);

	private final ApplicationContext applicationContext;
	private final ReportEtlConfigurationService reportEtlConfigurationService;
	private final DadoRelProcessamentoService dadoRelProcessamentoService;
	private final SingleProcessorRunner singleProcessorRunner;
	private final CollectionPagedProcessorRunner collectionPagedProcessorRunner;
	private final PaginationProcessorRunner paginationProcessorRunner;
	/**
	 * Supplies the threads for the children of parallel flows.
	 */
	private final EtlAsyncExecutor etlAsyncExecutor;
	private final PlatformTransactionManager transactionManager;
	/**
	 * Used only to write the error row of a failing step.
	 */
	private final SQLContext sqlContext;

	public void executeFlow(FlowMonitoring flowMonitoring, Flow flow) throws ETLException {
		// Path keys must be set before execute runs, because start, finish and the runners all
		// address monitoring entries by them.
		register(flowMonitoring, flow, "1");
		ReportEtlConfigurationProvider configurations = new ReportEtlConfigurationProvider(reportEtlConfigurationService.load());
		try {
			execute(flowMonitoring, new ReportEtlChannelContext(configurations, LocalDate.now()), flow);
		} finally {
			// In a finally, so settings changed by steps, such as page sizes, are stored even
			// after a failure.
			reportEtlConfigurationService.save(configurations.getConfigurations());
		}
	}

	/**
	 * Numbers the tree depth-first: the root is 1 and child i of key k gets k:i, so the second
	 * step of the first subflow is 1:1:2. Leaves are registered with true and flows with false.
	 */
	private static void register(FlowMonitoring flowMonitoring, Step step, String pathKey) {
		step.setPathKey(pathKey);
		flowMonitoring.register(pathKey, step.getName(), !(step instanceof Flow));
		if (step instanceof Flow flow) {
			for (int i = 0; i < flow.getSteps().size(); i++) {
				register(flowMonitoring, flow.getSteps().get(i), pathKey + ":" + (i + 1));
			}
		}
	}

	private void execute(FlowMonitoring flowMonitoring, ReportEtlChannelContext context, Step step) throws ETLException {
		flowMonitoring.start(step.getPathKey());
		if (!(step instanceof Flow flow)) {
			run(flowMonitoring, context, step);
		} else if (flow.isParallel()) {
			List<CompletableFuture<Object>> branches = flow.getSteps().stream()
					.map(child -> etlAsyncExecutor.executeOnBranch(() -> {
						try {
							execute(flowMonitoring, context, child);
							return null;
						} catch (ETLException e) {
							throw new CompletionException(e);
						}
					}))
					.toList();
			try {
				// allOf waits for every branch; join then throws a CompletionException whose cause
				// is the failing branch's exception, which is unwrapped and rethrown.
				CompletableFuture.allOf(branches.toArray(new CompletableFuture[0])).join();
			} catch (CompletionException e) {
				throw (ETLException) e.getCause();
			}
		} else {
			for (Step child : flow.getSteps()) {
				execute(flowMonitoring, context, child);
			}
		}
		// Reached only when every child succeeded, so the flows above a failed step are never
		// marked finished.
		flowMonitoring.finish(step.getPathKey());
	}

	private void run(FlowMonitoring flowMonitoring, ReportEtlChannelContext context, Step step) throws ETLException {
		log.info("Etapa {} - {}", step.getPathKey(), step.getName());
		try {
			// Stored before the processor is resolved, so the step name is saved even when the
			// bean lookup itself fails.
			dadoRelProcessamentoService.saveCurrentStep(step.getName());
			// A bean name, when present, takes precedence over the processor class.
			Processor processor = step.getBeanName() != null
					? (Processor) applicationContext.getBean(step.getBeanName())
					: applicationContext.getBean(step.getProcessorClass());
			// Checked before PaginationProcessor because a conditional processor is also one;
			// otherwise mustProcess would be skipped. When mustProcess is false, the step does
			// nothing and still counts as finished.
			if (processor instanceof ConditionalPaginationProcessor conditional) {
				if (conditional.mustProcess()) {
					// beforeProcess runs in its own transaction, which commits before the first
					// page is listed.
					new TransactionTemplate(transactionManager).executeWithoutResult(status -> conditional.beforeProcess());
					paginationProcessorRunner.runner(flowMonitoring, context, step, conditional).get();
				}
			} else if (processor instanceof PaginationProcessor paged) {
				paginationProcessorRunner.runner(flowMonitoring, context, step, paged).get();
			} else if (processor instanceof CollectionPagedProcessor<?> paged) {
				collectionPagedProcessorRunner.runner(flowMonitoring, context, step, paged).get();
			} else {
				// A single processor counts as one page for monitoring. Any other type reaches the
				// cast to SingleProcessor, and the resulting ClassCastException is caught below
				// and wrapped as an ETLException.
				flowMonitoring.setTotalPage(step.getPathKey(), 1L);
				singleProcessorRunner.runner(flowMonitoring, context, step, (SingleProcessor) processor).get();
			}
			log.info("Etapa {} - {} concluída", step.getPathKey(), step.getName());
		} catch (Exception e) {
			log.error("Erro na etapa " + step.getName(), e);
			// The error row gets the next sequence id, the current time and the full stack trace
			// before the exception is rethrown.
			sqlContext.insert(tbDadoRelProcErros)
					.set(tbDadoRelProcErros.coSeqDadoRelProcErros, QueryDslSqlHelper.nextValue(TableColumnSequences.sequenceOfColumn(tbDadoRelProcErros.coSeqDadoRelProcErros)))
					.set(tbDadoRelProcErros.dtErro, new Timestamp(System.currentTimeMillis()))
					.set(tbDadoRelProcErros.dsStacktrace, ExceptionUtils.getStackTrace(e))
					.execute();
			// An ETLException is rethrown as it is; any other exception is wrapped with the step
			// name prefixed to its message.
			throw e instanceof ETLException etl ? etl : new ETLException("Erro na etapa " + step.getName() + ": " + e.getMessage(), e);
		}
	}
}
