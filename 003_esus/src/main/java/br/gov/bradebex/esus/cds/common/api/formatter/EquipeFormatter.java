package br.gov.bradebex.esus.cds.common.api.formatter;

public final class EquipeFormatter {

	private EquipeFormatter() {
	}

	/**
	 * Rótulo da equipe: "INE - nome"; só o INE quando a equipe não tem nome.
	 */
	public static String formatEquipe(String ine, String nome) {
		return nome == null ? ine : ine + " - " + nome;
	}
}
