package br.gov.bradebex.esus.user.services;

import br.ufsc.bridge.pec.backend.integration.enums.DatabaseType;

/**
 * Values fixed at start-up.
 */
public final class ErpConstants {

	/**
	 * Database the program runs on; set by SQLContext when it starts.
	 */
	public static DatabaseType databaseType;

	/**
	 * databaseType is null until the first SQLContext is built, and each new one overwrites it.
	 */
	private ErpConstants() {
	}
}
