package br.gov.braretro.persistence.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the application framework's query utilities: LIKE patterns over the search columns
 * (ds_filtro), which hold text in lower case without accents.
 */
public final class QueryUtils {

	private QueryUtils() {
	}

	/**
	 * A pattern matching the text anywhere, in lower case and without accents: "Médico" gives
	 * "%medico%".
	 */
	public static String likeRemoveDiacritics(String text) {
		return "%" + StringUtils.stripAccents(text.trim().toLowerCase()) + "%";
	}
}
