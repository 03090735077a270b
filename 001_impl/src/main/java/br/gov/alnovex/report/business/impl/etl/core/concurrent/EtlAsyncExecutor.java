package br.gov.alnovex.report.business.impl.etl.core.concurrent;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;

/**
 * Threads of the ETL: one caller thread that runs the whole flow, threads for the branches of
 * parallel flows, and workers for read-only work inside a page.
 */
@Component
public class EtlAsyncExecutor {

	private final ExecutorService caller = Executors.newSingleThreadExecutor(threads("etl-caller"));
	private final ExecutorService branches = Executors.newCachedThreadPool(threads("etl-branch"));
	private final ExecutorService workers = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), threads("etl-worker"));

	private static ThreadFactory threads(String name) {
		AtomicInteger count = new AtomicInteger();
		return runnable -> {
			Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		};
	}

	/**
	 * Runs the task on the caller thread and returns at once.
	 */
	public <T> CompletableFuture<T> runOnCaller(Supplier<T> task) {
		return CompletableFuture.supplyAsync(task, caller);
	}

	public <T> CompletableFuture<T> executeOnBranch(Supplier<T> task) {
		return CompletableFuture.supplyAsync(task, branches);
	}

	public <T> CompletableFuture<T> executeOnSmallTask(Supplier<T> task) {
		return CompletableFuture.supplyAsync(task, workers);
	}

	/**
	 * Applies the function to every item on the workers and waits; results in the items' order.
	 */
	public <T, R> List<R> processListOnWorker(List<T> items, Function<T, R> function) {
		List<CompletableFuture<R>> futures = items.stream().map(item -> executeOnSmallTask(() -> function.apply(item))).toList();
		return futures.stream().map(CompletableFuture::join).toList();
	}

	@PreDestroy
	public void shutdown() {
		caller.shutdownNow();
		branches.shutdownNow();
		workers.shutdownNow();
	}
}
