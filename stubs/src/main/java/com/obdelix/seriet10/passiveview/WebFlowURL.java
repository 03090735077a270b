package com.obdelix.seriet10.passiveview;

/**
 * Stand-in for the passive-view UI framework's page address: the path of the page in the
 * navigation tree, segments joined by "/".
 */
public class WebFlowURL {

	private final String path;

	public WebFlowURL(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
