package br.gov.alnovex.report.business.impl.etl.core.concurrent;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;

/**
 * Threads of the ETL: one caller thread that runs the whole flow, threads for the branches of
 * parallel flows, workers for read-only work inside a page, and small tasks for the reads of one
 * item.
 */
@Component
public class EtlAsyncExecutor {

	/**
	 * One thread: tasks given to runOnCaller run one at a time, in the order given.
	 */
	private final ExecutorService caller = Executors.newSingleThreadExecutor(threads("etl-caller"));
	/**
	 * Unbounded, so every branch gets a thread at once, and nested parallel flows never wait for a
	 * free thread.
	 */
	private final ExecutorService branches = Executors.newCachedThreadPool(threads("etl-branch"));
	/**
	 * One thread per processor; further items queue.
	 */
	private final ExecutorService workers = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), threads("etl-worker"));
	// apart from the workers: a worker's item may wait on small tasks of its own
	private final ExecutorService smallTasks = Executors.newCachedThreadPool(threads("etl-small-task"));

	private static ThreadFactory threads(String name) {
		AtomicInteger count = new AtomicInteger();
		return runnable -> {
			Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
			// Daemon threads do not keep the JVM running.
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
		return CompletableFuture.supplyAsync(task, smallTasks);
	}

	/**
	 * Runs the tasks at the same time and waits until all have ended.
	 */
	public void executeOnSmallTask(Runnable... tasks) {
		// If any task fails, join throws a CompletionException, but only after all the tasks have
		// ended.
		CompletableFuture.allOf(Stream.of(tasks).map(task -> CompletableFuture.runAsync(task, smallTasks)).toArray(CompletableFuture[]::new)).join();
	}

	/**
	 * Applies the function to every item on the workers and waits; results in the items' order.
	 */
	public <T, R> List<R> processListOnWorker(List<T> items, Function<T, R> function) {
		// All items are submitted before any join, so they run at the same time; join rethrows the
		// first failure in item order as a CompletionException.
		List<CompletableFuture<R>> futures = items.stream().map(item -> CompletableFuture.supplyAsync(() -> function.apply(item), workers)).toList();
		return futures.stream().map(CompletableFuture::join).toList();
	}

	@PreDestroy
	public void shutdown() {
		// Interrupts running tasks and drops queued ones.
		caller.shutdownNow();
		branches.shutdownNow();
		workers.shutdownNow();
		smallTasks.shutdownNow();
	}
}
