package br.ufsc.bridge.pec.data.util;

import br.gov.bradebex.esus.user.services.ErpConstants;
import br.ufsc.bridge.pec.backend.integration.enums.DatabaseType;

import org.springframework.stereotype.Component;

/**
 * The database the program runs on, as SQLContext found it at start-up.
 */
@Component
public class DatabaseUtils {

	/**
	 * True only when ErpConstants.databaseType is ORACLE; any other value, null included, gives
	 * false.
	 */
	public boolean isOracle() {
		return ErpConstants.databaseType == DatabaseType.ORACLE;
	}
}
