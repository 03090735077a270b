package br.gov.bradebex.esus.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The id range [min, max] cut into consecutive pages of pageSize ids, bounds included. No pages
 * when either bound is null.
 */
public class MinMaxPagination {

	private final List<Page> pages = new ArrayList<>();

	public MinMaxPagination(Long min, Long max, Integer pageSize) {
		if (min != null && max != null) {
			// pageSize must be positive. For example, 1 to 250 by 100 gives [1,100], [101,200] and
			// [201,250]; a min above max gives no pages.
			for (long from = min; from <= max; from += pageSize) {
				pages.add(new Page(from, Math.min(max, from + pageSize - 1)));
			}
		}
	}

	public List<Page> getPages() {
		return pages;
	}

	public record Page(Long idMin, Long idMax) {
	}
}
