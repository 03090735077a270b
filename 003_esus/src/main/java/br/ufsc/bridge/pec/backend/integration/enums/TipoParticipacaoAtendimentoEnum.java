package br.ufsc.bridge.pec.backend.integration.enums;

/**
 * Como o cidadão participou do atendimento; o código é o nu_identificador de
 * tb_dim_tipo_participacao_atend.
 */
public enum TipoParticipacaoAtendimentoEnum {

	/**
	 * The only constant, with code 1 in that dimension table.
	 */
	PRESENCIAL(1);

	private final int codigo;

	TipoParticipacaoAtendimentoEnum(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}
}
