package br.gov.alnovex.report.business.impl.etl.extract.helper;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Ajustes dos valores lidos das fichas antes da carga dos fatos.
 */
public final class ETLHelper {

	private ETLHelper() {
	}

	/**
	 * Tira os espaços das pontas; texto em branco vira null.
	 */
	public static String adjustment(String valor) {
		return StringUtils.trimToNull(valor);
	}

	/**
	 * Como {@link #adjustment(String)}, cortado a tamanhoMaximo caracteres.
	 */
	public static String adjustment(String valor, int tamanhoMaximo) {
		// Trimming happens before cutting: ("  abcdef ", 3) gives "abc". Null or blank input gives
		// null. A negative size gives "".
		return StringUtils.left(adjustment(valor), tamanhoMaximo);
	}

	/**
	 * Junta os códigos numa coluna de filtro, cada um entre barras: [a, b] dá "|a|b|"; lista vazia
	 * dá null.
	 */
	public static String dsFilterJoin(List<?> codigos) {
		// Elements pass through String.valueOf, so [1, null] gives "|1|null|".
		if (codigos.isEmpty()) {
			return null;
		}
		return codigos.stream().map(String::valueOf).collect(Collectors.joining("|", "|", "|"));
	}
}
