package br.gov.bradebex.esus.sql.q4;

import com.querydsl.core.types.Path;
import com.querydsl.sql.RelationalPath;

/**
 * The key column of table tb_x takes its values from sequence seq_tb_x.
 */
public final class TableColumnSequences {

	private TableColumnSequences() {
	}

	public static String sequenceOfColumn(Path<?> keyColumn) {
		// The column's parent must be a RelationalPath table. For example, tb_cidadao gives
		// "seq_tb_cidadao".
		return "seq_" + ((RelationalPath<?>) keyColumn.getMetadata().getParent()).getTableName();
	}
}
