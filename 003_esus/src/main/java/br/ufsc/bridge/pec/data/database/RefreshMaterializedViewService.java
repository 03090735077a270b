/*
 * Refreshes a named Oracle materialized view through an anonymous PL/SQL block. It does nothing
 * when DatabaseUtils reports another database.
 */
package br.ufsc.bridge.pec.data.database;

import br.ufsc.bridge.pec.data.util.DatabaseUtils;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Refreshes materialized views that exist only on Oracle.
 */
@Service
public class RefreshMaterializedViewService {

	private final JdbcTemplate jdbcTemplate;
	private final DatabaseUtils databaseUtils;

	public RefreshMaterializedViewService(JdbcTemplate jdbcTemplate, DatabaseUtils databaseUtils) {
		this.jdbcTemplate = jdbcTemplate;
		this.databaseUtils = databaseUtils;
	}

	public void executeOnlyOracle(String view) {
		if (databaseUtils.isOracle()) {
			// The view name is bound as the only parameter of DBMS_MVIEW.REFRESH.
			jdbcTemplate.update("BEGIN DBMS_MVIEW.REFRESH(?); END;", view);
		}
	}
}
