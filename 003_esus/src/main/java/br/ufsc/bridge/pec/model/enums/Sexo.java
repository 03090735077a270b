package br.ufsc.bridge.pec.model.enums;

/**
 * Sexo do cidadão, gravado pelo nome em tb_cidadao.no_sexo; o id é o código de origem da dimensão
 * de sexo.
 */
public enum Sexo {

	MASCULINO(0L),
	FEMININO(1L),
	/**
	 * The codes are not consecutive: INDETERMINADO is 4.
	 */
	INDETERMINADO(4L);

	private final Long id;

	Sexo(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
