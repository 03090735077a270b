package br.ufsc.bridge.esus;

import br.gov.bradebex.esus.enums.TipoFrequenciaDoseEnum;

/**
 * Small helpers of the esus integration.
 */
public final class EsusUtils {

	private EsusUtils() {
	}

	/**
	 * The posologia as printed: an interval "8" as "8/8h", a frequency "3" as "3x ao dia", free
	 * text as it is.
	 */
	public static String formatPosologia(TipoFrequenciaDoseEnum tipoFrequenciaDose, String posologia) {
		if (posologia == null || tipoFrequenciaDose == null) {
			return posologia;
		}
		switch (tipoFrequenciaDose) {
			case INTERVALO:
				return posologia + "/" + posologia + "h";
			case FREQUENCIA:
				return posologia + "x ao dia";
			default:
				return posologia;
		}
	}
}
