package br.gov.bradebex.esus.sql.q4;

import com.querydsl.sql.ForeignKey;
import com.querydsl.sql.RelationalPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the foreign keys a table owns, as the schema declares them (inline REFERENCES, so the
 * database names each one table_column_fkey).
 */
public class QAllForeignKeysHelper {

	public List<String> getForeignKeysByOwnerTable(RelationalPath<?> table) {
		List<String> names = new ArrayList<>();
		for (ForeignKey<?> foreignKey : table.getForeignKeys()) {
			// Only the first local column names the key: table tb_a with column co_b gives
			// "tb_a_co_b_fkey".
			names.add(table.getTableName() + "_" + table.getMetadata(foreignKey.getLocalColumns().get(0)).getName() + "_fkey");
		}
		return names;
	}
}
