package com.lantanor.util;

/**
 * Stand-in for the web/util framework's date helpers.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * The same instant as a java.sql.Date; null stays null.
	 */
	public static java.sql.Date toSqlDate(java.util.Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}
}
