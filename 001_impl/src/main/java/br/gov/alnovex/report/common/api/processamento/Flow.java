package br.gov.alnovex.report.common.api.processamento;

import java.util.List;

/**
 * Steps run one after the other or, in a parallel flow, all at once.
 */
public class Flow extends Step {

	private final boolean parallel;
	private final List<Step> steps;

	public Flow(String name, boolean parallel, List<Step> steps) {
		// Passes no processor class or bean name: a flow only groups its child steps.
		super(name, null, null);
		this.parallel = parallel;
		this.steps = steps;
	}

	public boolean isParallel() {
		return parallel;
	}

	public List<Step> getSteps() {
		return steps;
	}
}
