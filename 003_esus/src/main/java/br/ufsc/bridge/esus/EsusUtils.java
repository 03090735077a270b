package br.ufsc.bridge.esus;

import br.gov.bradebex.esus.enums.TipoFrequenciaDoseEnum;

import org.apache.thrift.TBase;

/**
 * Small helpers of the esus integration.
 */
public final class EsusUtils {

	/**
	 * Holds static helpers only; no instances.
	 */
	private EsusUtils() {
	}

	/**
	 * The posologia as printed: an interval "8" as "8/8h", a frequency "3" as "3x ao dia", free
	 * text as it is.
	 */
	public static String formatPosologia(TipoFrequenciaDoseEnum tipoFrequenciaDose, String posologia) {
		// A null type or a null posologia returns the posologia unchanged. Types other than the
		// two below print it as it is.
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

	/**
	 * Cópia profunda de uma ficha Thrift.
	 */
	public static <T extends TBase<?, ?>> T cloneObject(T objeto, Class<T> tipo) {
		// The cast throws ClassCastException if deepCopy returns a class other than tipo.
		return tipo.cast(objeto.deepCopy());
	}
}
