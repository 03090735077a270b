/*
 * Holds the Brazilian Portuguese locale as one shared constant.
 */
package br.ufsc.bridge.pec.backend.common.util;

import java.util.Locale;

public final class LocaleUtils {

	public static final Locale LOCALE_PT_BR = new Locale("pt", "BR");

	private LocaleUtils() {
	}
}
