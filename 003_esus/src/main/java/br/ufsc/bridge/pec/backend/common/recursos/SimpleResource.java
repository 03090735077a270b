package br.ufsc.bridge.pec.backend.common.recursos;

/**
 * The kind of resource the "all professionals" choice of a report is.
 */
public class SimpleResource extends Resource {

	/**
	 * Same path rule as Resource; only the type sets it apart.
	 */
	public SimpleResource(Resource parent, String name) {
		super(parent, name);
	}
}
