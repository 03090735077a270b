package br.gov.braretro.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in for the application framework's general utilities: plain decimal text of a number.
 */
public final class EsusUtils {

	private EsusUtils() {
	}

	/**
	 * The value with the given number of decimal places (half up), without exponent; null for null.
	 */
	public static String formatarDecimalPlano(Double value, int casas) {
		return value == null ? null : BigDecimal.valueOf(value).setScale(casas, RoundingMode.HALF_UP).toPlainString();
	}
}
