/*
 * Drives a paged step synchronously. Each call to pages and process, and the final afterProcess,
 * runs in its own TransactionTemplate transaction, while the class itself is set to run outside
 * any transaction. Rounds repeat until every page of a round returns true, and monitoring receives
 * page counts and timings in each round. The returned future is already complete when it is handed
 * back.
 */
package br.gov.alnovex.report.business.impl.etl.core.pagination;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.common.api.processamento.FlowMonitoring;
import br.gov.alnovex.report.common.api.processamento.Step;
import br.gov.bradebex.esus.util.MinMaxPagination;

import java.util.List;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs a {@link PaginationProcessor}: lists its pages in one transaction, then each page in its
 * own; while a page reports a mutation, lists the pages again and runs them once more.
 */
@Service
@Transactional(propagation = Propagation.NOT_SUPPORTED)
public class PaginationProcessorRunner {

	private final PlatformTransactionManager transactionManager;

	public PaginationProcessorRunner(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	private interface EtlCall<R> {
		R call() throws ETLException;
	}

	/**
	 * Wraps the checked ETLException in an IllegalStateException so it can leave the callback; the
	 * template rolls back on it, and the runner's catch turns it back into an ETLException.
	 */
	private static <R> R inTransaction(TransactionTemplate transaction, EtlCall<R> call) {
		return transaction.execute(status -> {
			try {
				return call.call();
			} catch (ETLException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		});
	}

	public Future<Boolean> runner(FlowMonitoring flowMonitoring, ReportEtlChannelContext context, Step step, PaginationProcessor processor)
			throws ETLException {
		AbstractAuxTablePagedProcessor auxTable = processor instanceof AbstractAuxTablePagedProcessor aux ? aux : null;
		TransactionTemplate transaction = new TransactionTemplate(transactionManager);
		// Only aux-table processors can set the timeout; every other paginated processor gets 1200
		// seconds per transaction.
		transaction.setTimeout(auxTable != null ? auxTable.transactionTimeout() : 1200);
		String key = step.getPathKey();
		try {
			boolean notHasMutation;
			do {
				notHasMutation = true;
				long inicio = System.currentTimeMillis();
				// Pages are listed afresh in each round, so rows added during the previous round
				// are covered.
				List<MinMaxPagination.Page> pages = inTransaction(transaction, () -> processor.pages(context)).getPages();
				flowMonitoring.setTotalPage(key, (long) pages.size());
				flowMonitoring.setTempoPages(key, System.currentTimeMillis() - inicio);

				long tempoTotal = 0;
				int feitas = 0;
				for (MinMaxPagination.Page page : pages) {
					inicio = System.currentTimeMillis();
					// With &=, the remaining pages still run after a page returns false, and the
					// whole step then repeats.
					notHasMutation &= inTransaction(transaction, () -> processor.process(context, page.idMin(), page.idMax()));
					long tempo = System.currentTimeMillis() - inicio;
					tempoTotal += tempo;
					feitas++;
					flowMonitoring.increaseCurrentPage(key);
					flowMonitoring.setTempoMaximoProcess(key, tempo);
					flowMonitoring.setTempoMedioProcess(key, tempoTotal / feitas);
					// Uses the integer mean: after 4 of 10 pages with 2000 ms in total, the mean
					// is 500 ms and 6 pages remain, giving an estimate of 3000 ms.
					flowMonitoring.setTempoTotalEstimado(key, tempoTotal / feitas * (pages.size() - feitas));
				}
			} while (!notHasMutation);
			// The auxiliary table is emptied only after success; on failure it keeps its rows.
			if (auxTable != null) {
				inTransaction(transaction, () -> {
					auxTable.afterProcess();
					return null;
				});
			}
		} catch (RuntimeException e) {
			if (auxTable != null) {
				// For a failure inside a page, onError receives the wrapping
				// IllegalStateException, not the original ETLException.
				auxTable.onError(e);
			}
			throw new ETLException("Error on executing step: " + processor.getClass().getName() + ".  message: " + e.getMessage(), e);
		}
		// The work is already done at this point, so a caller's get returns true at once.
		return new AsyncResult<>(true);
	}
}
