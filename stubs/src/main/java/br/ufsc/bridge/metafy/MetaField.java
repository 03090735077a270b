package br.ufsc.bridge.metafy;

/**
 * Stand-in for the metafy library: a named property of a bean, used to bind a query column to
 * that property.
 */
public class MetaField<F> {

	private final Class<F> type;
	private final String name;

	public MetaField(Class<F> type, String name) {
		this.type = type;
		this.name = name;
	}

	public Class<F> getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
