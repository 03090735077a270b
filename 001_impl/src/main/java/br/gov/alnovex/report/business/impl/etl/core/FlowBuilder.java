package br.gov.alnovex.report.business.impl.etl.core;

import br.gov.alnovex.report.common.api.processamento.Flow;
import br.gov.alnovex.report.common.api.processamento.Processor;
import br.gov.alnovex.report.common.api.processamento.Step;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link Flow}: its steps in the order they are added.
 */
public class FlowBuilder {

	private final String name;
	private final boolean parallel;
	private final List<Step> steps = new ArrayList<>();

	private FlowBuilder(String name, boolean parallel) {
		this.name = name;
		this.parallel = parallel;
	}

	/**
	 * Each step starts when the one before has finished.
	 */
	public static FlowBuilder create(String name) {
		return new FlowBuilder(name, false);
	}

	/**
	 * The steps start together; the flow ends when all have ended.
	 */
	public static FlowBuilder createParallel(String name) {
		return new FlowBuilder(name, true);
	}

	/**
	 * A flow over the auxiliary table: its first step ({@link #prepare}) fills the table, the next
	 * ones work on it.
	 */
	public static FlowBuilder createAuxTableFlow(String name) {
		// Same sequential flow as create; prepare stays first only if it is called before any
		// process.
		return create(name);
	}

	public FlowBuilder prepare(Class<? extends Processor> processor) {
		// The same as process: only the order of calls makes this the first step.
		return process(processor);
	}

	public FlowBuilder process(Class<? extends Processor> processor) {
		// The step name is the class's simple name; runs store it as the current step and show it
		// in errors.
		return process(processor.getSimpleName(), processor);
	}

	public FlowBuilder process(String name, Class<? extends Processor> processor) {
		return step(new Step(name, processor, null));
	}

	/**
	 * A step whose processor is the bean of that name.
	 */
	public FlowBuilder process(String name, String beanName) {
		// No class is given: FlowExecutor looks the processor up by this bean name.
		return step(new Step(name, null, beanName));
	}

	public FlowBuilder step(Step step) {
		steps.add(step);
		return this;
	}

	public Flow build() {
		return new Flow(name, parallel, steps);
	}
}
