package br.gov.bradebex.esus.enums;

/**
 * Tipo do receituário em que um medicamento é prescrito; medicamentos de tipos diferentes não
 * saem no mesmo receituário.
 */
public enum TipoReceitaEnum {

	/**
	 * descricao is display text only; no id is carried, so the constant itself identifies the
	 * type.
	 */
	SIMPLES("Receita simples"),
	CONTROLE_ESPECIAL("Receita de controle especial"),
	NOTIFICACAO_A("Notificação de receita A"),
	NOTIFICACAO_B("Notificação de receita B"),
	NOTIFICACAO_ESPECIAL("Notificação de receita especial");

	private final String descricao;

	TipoReceitaEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
