package br.ufsc.bridge.pec.model.enums;

/**
 * Tipos de imóvel do cadastro domiciliar; ids do leiaute do projeto.
 */
public enum TipoImovelDbEnum {

	/**
	 * DOMICILIO is code 1 among the layout's property types.
	 */
	DOMICILIO(1L);

	private final Long id;

	TipoImovelDbEnum(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
