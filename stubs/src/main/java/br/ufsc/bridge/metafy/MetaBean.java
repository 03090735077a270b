package br.ufsc.bridge.metafy;

/**
 * Stand-in for the metafy library: the metamodel of a bean, one {@link MetaField} per property.
 */
public abstract class MetaBean<T> {

	private final Class<T> beanType;

	protected MetaBean(Class<T> beanType) {
		this.beanType = beanType;
	}

	/**
	 * A metamodel under a property of another bean; Select binds only the properties of the bean it
	 * builds, so the parent and the alias do not change the field names.
	 */
	protected MetaBean(MetaBean<?> parent, Class<T> beanType) {
		this(beanType);
	}

	protected MetaBean(MetaBean<?> parent, Class<T> beanType, String alias) {
		this(beanType);
	}

	public Class<T> getBeanType() {
		return beanType;
	}

	protected <F> MetaField<F> createField(Class<F> type, String name) {
		return new MetaField<>(type, name);
	}
}
