package br.ufsc.bridge.pec.model.enums;

/**
 * Tipo de um documento do cidadão (tb_cidadao_grupo_historico.co_tipo_documento_cidadao).
 */
public enum TipoDocumentoCidadaoEnum {

	CPF(1),
	CNS(2);

	/**
	 * A primitive int, so getId never returns null, unlike the Long ids of the other enums.
	 */
	private final int id;

	TipoDocumentoCidadaoEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
