package br.ufsc.bridge.querydsl.selection;

import br.ufsc.bridge.metafy.MetaField;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.FactoryExpressionBase;
import com.querydsl.core.types.Visitor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the bridge QueryDSL selection library: a projection that builds a bean of type T
 * and fills each property bound with {@link #as} from its column.
 */
public class Select<T> extends FactoryExpressionBase<T> {

	private static final long serialVersionUID = 1L;

	private final List<Expression<?>> args = new ArrayList<>();
	private final List<String> properties = new ArrayList<>();
	private final List<Function<Object, ?>> converters = new ArrayList<>();

	public Select(Class<? extends T> type) {
		super(type);
	}

	public Select<T> as(Expression<?> expression, MetaField<?> field) {
		return as(expression, field, Function.identity());
	}

	public Select<T> as(Expression<?> expression, MetaField<?> field, Function<Object, ?> converter) {
		args.add(expression);
		properties.add(field.getName());
		converters.add(converter);
		return this;
	}

	@Override
	public List<Expression<?>> getArgs() {
		return args;
	}

	@Override
	public T newInstance(Object... values) {
		try {
			T bean = getType().getDeclaredConstructor().newInstance();
			for (int i = 0; i < values.length; i++) {
				field(getType(), properties.get(i)).set(bean, converters.get(i).apply(values[i]));
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot fill " + getType().getName(), e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(type.getName() + "." + name);
	}

	@Override
	public <R, C> R accept(Visitor<R, C> v, C context) {
		return v.visit(this, context);
	}
}
