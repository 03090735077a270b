package br.ufsc.bridge.pec.model.enums;

/**
 * Identidade de gênero do cidadão, gravada pelo nome em tb_cidadao.tp_identidade_genero; o id é o
 * código de origem da dimensão de identidade de gênero.
 */
public enum IdentidadeGeneroDbEnum {

	HOMEM_TRANS(148L),
	MULHER_TRANS(149L),
	TRAVESTI(150L),
	OUTRO(151L);

	/**
	 * Rows hold the name; the id is only the dimension source code, for example 149 for
	 * MULHER_TRANS.
	 */
	private final Long id;

	IdentidadeGeneroDbEnum(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
