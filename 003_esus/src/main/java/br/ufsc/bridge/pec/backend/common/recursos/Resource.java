package br.ufsc.bridge.pec.backend.common.recursos;

/**
 * A node of the tree of resources that profiles grant (a page, or a choice inside a page),
 * named by its path from the root.
 */
public class Resource {

	private final String path;

	public Resource(Resource parent, String name) {
		// A null parent makes a root; otherwise names join with dots, e.g. relatorios.producao.
		this.path = parent == null ? name : parent.path + "." + name;
	}

	@Override
	public String toString() {
		// The path is the identity; equals is not overridden.
		return path;
	}
}
