package com.obdelix.seriet10.common.types;

import java.util.List;

/**
 * Stand-in for the passive-view UI framework's page type: the items of one page.
 */
public class PageDTO<T> {

	public List<T> items;

	public PageDTO(List<T> items) {
		this.items = items;
	}
}
