package br.ufsc.bridge.querydsl.domain;

import com.querydsl.core.types.OrderSpecifier;

import java.util.List;

/**
 * Stand-in for the bridge QueryDSL paging library: which page (0-based) of which size, and an
 * optional order.
 */
public class PageSpec {

	private final int page;
	private final int size;
	private final List<OrderSpecifier<?>> sort;

	public PageSpec(int page, int size, List<OrderSpecifier<?>> sort) {
		this.page = page;
		this.size = size;
		this.sort = sort;
	}

	public int getPage() {
		return page;
	}

	public int getSize() {
		return size;
	}

	public List<OrderSpecifier<?>> getSort() {
		return sort;
	}
}
