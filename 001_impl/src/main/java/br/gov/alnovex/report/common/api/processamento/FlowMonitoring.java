package br.gov.alnovex.report.common.api.processamento;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Progress of a run, step by step in flow order, keyed by path key. Written by the flow and its
 * runners (from several threads), read by the JMX operations.
 */
public class FlowMonitoring {

	/**
	 * The synchronized map locks each single call, and insertion order gives flow order. Iterating
	 * over it needs a synchronized block on the map itself.
	 */
	private final Map<String, StatusStep> statuSteps = Collections.synchronizedMap(new LinkedHashMap<>());

	public Map<String, StatusStep> getStatuSteps() {
		return statuSteps;
	}

	public void register(String pathKey, String name, boolean leaf) {
		// Registering an existing path key replaces its status and resets its counts and times.
		statuSteps.put(pathKey, new StatusStep(name, leaf));
	}

	public void start(String pathKey) {
		// Throws NullPointerException if the path key was never registered; register must run
		// first.
		statuSteps.get(pathKey).startTime = System.currentTimeMillis();
	}

	public void finish(String pathKey) {
		statuSteps.get(pathKey).finishTime = System.currentTimeMillis();
	}

	public void increaseCurrentPage(String pathKey) {
		StatusStep step = statuSteps.get(pathKey);
		// ++ on a volatile Long is a separate read and write. The lock keeps concurrent runners
		// from losing increments.
		synchronized (step) {
			step.currentPage++;
		}
	}

	public void setTotalPage(String pathKey, Long totalPage) {
		statuSteps.get(pathKey).totalPage = totalPage;
	}

	public void setTempoPages(String pathKey, long tempoPages) {
		statuSteps.get(pathKey).tempoPages = tempoPages;
	}

	public void setTempoTotalEstimado(String pathKey, long tempoTotalEstimado) {
		statuSteps.get(pathKey).tempoTotalEstimado = tempoTotalEstimado;
	}

	public void setTempoMedioProcess(String pathKey, long tempoMedioProcess) {
		statuSteps.get(pathKey).tempoMedioProcess = tempoMedioProcess;
	}

	/**
	 * Keeps the longest time given.
	 */
	public void setTempoMaximoProcess(String pathKey, long tempoProcess) {
		StatusStep step = statuSteps.get(pathKey);
		step.tempoMaximoProcess = Math.max(step.tempoMaximoProcess, tempoProcess);
	}

	/**
	 * Times in milliseconds; start and finish times since the epoch, null while not reached.
	 */
	@Getter
	public static class StatusStep {

		private final String name;
		private final boolean leaf;
		/**
		 * Starts at 0 so increaseCurrentPage can unbox it; totalPage stays null until it is set.
		 */
		private volatile Long currentPage = 0L;
		private volatile Long totalPage;
		private volatile Long startTime;
		private volatile Long finishTime;
		private volatile Long tempoTotalEstimado;
		private volatile long tempoPages;
		private volatile long tempoMaximoProcess;
		private volatile long tempoMedioProcess;

		StatusStep(String name, boolean leaf) {
			this.name = name;
			this.leaf = leaf;
		}
	}
}
