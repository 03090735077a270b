package br.gov.bradebex.esus.cds.common.api.formatter;

import org.apache.commons.lang3.StringUtils;

public final class TerritorioFormatter {

	private static final String FORA_DE_AREA = "FA";

	private TerritorioFormatter() {
	}

	/**
	 * Microárea gravada nos fatos: "FA" quando fora de área; senão a microárea informada, sem
	 * espaços (vazia vira null).
	 */
	public static String getMicroarea(String microArea, Boolean foraDeArea) {
		// Fora de área wins over any microárea given; a null foraDeArea counts as false.
		if (Boolean.TRUE.equals(foraDeArea)) {
			return FORA_DE_AREA;
		}
		return StringUtils.trimToNull(microArea);
	}
}
