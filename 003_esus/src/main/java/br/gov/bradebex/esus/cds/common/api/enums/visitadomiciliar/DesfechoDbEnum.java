package br.gov.bradebex.esus.cds.common.api.enums.visitadomiciliar;

/**
 * Desfecho da visita domiciliar; o id é o nu_identificador de tb_dim_desfecho_visita.
 */
public enum DesfechoDbEnum {

	VISITA_REALIZADA(1L);

	private final Long id;

	DesfechoDbEnum(Long id) {
		this.id = id;
	}

	/**
	 * Returns the dimension key, not the ordinal.
	 */
	public Long getId() {
		return id;
	}
}
