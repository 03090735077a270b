package br.gov.bradebex.esus.cds.common.api.formatter;

import org.apache.commons.lang3.StringUtils;

public final class EquipeFormatter {

	private EquipeFormatter() {
	}

	/**
	 * Rótulo da equipe: "INE - nome"; só o INE quando a equipe não tem nome.
	 */
	public static String formatEquipe(String ine, String nome) {
		return nome == null ? ine : ine + " - " + nome;
	}

	/**
	 * O INE como é guardado: sem espaços, com zeros à esquerda até 10 dígitos ("123456" dá
	 * "0000123456"); nulo ou em branco dá nulo.
	 */
	public static String getIne(String ine) {
		// leftPad of null is null; an INE longer than 10 characters is returned without
		// truncation.
		return StringUtils.leftPad(StringUtils.trimToNull(ine), 10, '0');
	}
}
