package br.gov.alnovex.report.business.impl;

import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Component;

/**
 * One small pool of report threads per type of ficha, so that a slow report of one type does not
 * hold back the reports of the others.
 */
@Component
public class ReportThreadPoolManager {

	/**
	 * At most two reports of one type run at once; further reports wait in the pool's queue.
	 */
	private static final int THREADS_POR_TIPO = 2;

	private final Map<PainelFichasQuadroTypes, ExecutorService> pools = new ConcurrentHashMap<>();

	public Executor getCallerBy(PainelFichasQuadroTypes type) {
		// computeIfAbsent on a ConcurrentHashMap creates each pool once, even under concurrent
		// calls. Threads are named e.g. "relatorio-cadastro_individual-1".
		return pools.computeIfAbsent(type,
				t -> Executors.newFixedThreadPool(THREADS_POR_TIPO, new CustomizableThreadFactory("relatorio-" + t.name().toLowerCase() + "-")));
	}

	@PreDestroy
	public void shutdown() {
		// Reports still running are interrupted, and queued ones are dropped.
		pools.values().forEach(ExecutorService::shutdownNow);
	}
}
