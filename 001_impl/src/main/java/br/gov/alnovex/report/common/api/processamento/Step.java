package br.gov.alnovex.report.common.api.processamento;

/**
 * One step of the ETL flow: a processor bean, named by its class or by its bean name. Its path
 * key ("1:3:2", the n-th child of its parent) is given when the flow runs.
 */
public class Step {

	private final String name;
	private final Class<? extends Processor> processorClass;
	private final String beanName;
	/**
	 * Not final: setPathKey assigns it later, so it is null until the flow runs.
	 */
	private String pathKey;

	/**
	 * Flow passes null for both processorClass and beanName.
	 */
	public Step(String name, Class<? extends Processor> processorClass, String beanName) {
		this.name = name;
		this.processorClass = processorClass;
		this.beanName = beanName;
	}

	public String getName() {
		return name;
	}

	public Class<? extends Processor> getProcessorClass() {
		return processorClass;
	}

	public String getBeanName() {
		return beanName;
	}

	public String getPathKey() {
		return pathKey;
	}

	public void setPathKey(String pathKey) {
		this.pathKey = pathKey;
	}
}
