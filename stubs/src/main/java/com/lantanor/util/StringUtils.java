package com.lantanor.util;

/**
 * Stand-in for the web/util framework's string helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Cuts the text to at most max characters, at a word boundary when there is one, ending with
	 * the suffix; null stays null.
	 */
	public static String truncateWords(String text, int max, String suffix) {
		if (text == null || text.length() <= max) {
			return text;
		}
		String cut = text.substring(0, max - suffix.length());
		int space = cut.lastIndexOf(' ');
		return (space > 0 ? cut.substring(0, space) : cut) + suffix;
	}

	/**
	 * The value's text, or the fallback when the value is null.
	 */
	public static String castToString(Object value, String fallback) {
		return value == null ? fallback : value.toString();
	}

	/**
	 * True when the text has some character other than whitespace.
	 */
	public static boolean isNotBlank(String text) {
		return text != null && !text.isBlank();
	}

	/**
	 * The text without leading and trailing whitespace; null stays null.
	 */
	public static String safeTrim(String text) {
		return text == null ? null : text.trim();
	}

	/**
	 * The text with its first character in upper case ("data" gives "Data"); null or empty stays
	 * as it is.
	 */
	public static String capitalize(String text) {
		return text == null || text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
}
