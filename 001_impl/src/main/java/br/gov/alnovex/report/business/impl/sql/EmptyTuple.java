package br.gov.alnovex.report.business.impl.sql;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;

/**
 * Uma linha sem colunas: todo valor lido dela é null.
 */
public class EmptyTuple implements Tuple {

	@Override
	public <T> T get(int index, Class<T> type) {
		// Any index, in range or not, yields null instead of an exception.
		return null;
	}

	@Override
	public <T> T get(Expression<T> expr) {
		return null;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public Object[] toArray() {
		return new Object[0];
	}
}
