package br.gov.braretro.presenter.impl;

import com.obdelix.seriet10.passiveview.Application;
import com.obdelix.seriet10.passiveview.WebFlowURL;

/**
 * Stand-in for the application framework's navigation path: a node of the navigation tree (menu
 * or page) under its parent node, from which the URL of the page is made. X is the real
 * framework's second type parameter; the stand-in does not use it.
 */
public abstract class BasePath<PARENT, X> {

	private final PARENT parent;
	private final String name;

	protected BasePath(PARENT parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public PARENT getParent() {
		return parent;
	}

	/**
	 * The URL of the path: the names of the nodes from the root down to this one.
	 */
	public WebFlowURL newURL(Application app) {
		return new WebFlowURL(parent instanceof BasePath ? ((BasePath<?, ?>) parent).newURL(app) + "/" + name : name);
	}
}
