package br.ufsc.bridge.pec.backend.integration.enums;

/**
 * Databases the program can run on, told apart by the JDBC product name.
 */
public enum DatabaseType {

	ORACLE("Oracle"),
	POSTGRES("PostgreSQL"),
	H2("H2");

	private final String productName;

	DatabaseType(String productName) {
		this.productName = productName;
	}

	public static DatabaseType fromProductName(String productName) {
		for (DatabaseType type : values()) {
			// Exact match ignoring case, not a prefix. A null or any other name falls through to
			// the throw.
			if (type.productName.equalsIgnoreCase(productName)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Banco de dados não suportado: " + productName);
	}
}
