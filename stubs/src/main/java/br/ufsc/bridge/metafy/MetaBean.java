package br.ufsc.bridge.metafy;

/**
 * Stand-in for the metafy library: the metamodel of a bean, one {@link MetaField} per property.
 */
public abstract class MetaBean<T> {

	private final Class<T> beanType;

	protected MetaBean(Class<T> beanType) {
		this.beanType = beanType;
	}

	public Class<T> getBeanType() {
		return beanType;
	}

	protected <F> MetaField<F> createField(Class<F> type, String name) {
		return new MetaField<>(type, name);
	}
}
