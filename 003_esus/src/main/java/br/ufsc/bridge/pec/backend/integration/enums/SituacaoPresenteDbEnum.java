package br.ufsc.bridge.pec.backend.integration.enums;

/**
 * Condições avaliadas na atenção domiciliar (FAD e FAE); ids do leiaute do projeto, na ordem das flags 1 a 24.
 */
public enum SituacaoPresenteDbEnum {

	ACAMADO(1L),
	DOMICILIADO(2L),
	ULCERAS_FERIDAS(3L),
	ACOMPANHAMENTO_NUTRICIONAL(4L),
	USO_SNG(5L),
	USO_SNE(6L),
	USO_GASTRONOMIA(7L),
	USO_COLOSTOMIA(8L),
	USO_CISTOSTOMIA(9L),
	USO_SVD(10L),
	ACOMPANHAMENTO_PRE_OPERATORIO(11L),
	ACOMPANHAMENTO_POS_OPERATORIO(12L),
	ADAPTACAO_USO_ORTESE_PROTESE(13L),
	REABILITACAO_DOMICILIAR(14L),
	CUIDADOS_PALIATIVOS_ONCOLOGICOS(15L),
	CUIDADOS_PALIATIVOS_NAO_ONCOLOGICOS(16L),
	OXIGENOTERAPIA_DOMICILIAR(17L),
	USO_TRAQUEOSTOMIA(18L),
	USO_ASPIRADOR_VIAS_AEREAS(19L),
	SUPORTE_VENTILATORIO_CPAP(20L),
	SUPORTE_VENTILATORIO_BIPAP(21L),
	DIALISE_PERITONIAL(22L),
	PARACENTESE(23L),
	MEDICACAO_PARENTERAL(24L);

	/**
	 * Ids are explicit and equal ordinal() + 1 for every constant. Reordering constants keeps the
	 * ids but breaks that equality.
	 */
	private final Long id;

	SituacaoPresenteDbEnum(Long id) {
		this.id = id;
	}

	/** Null quando nenhuma constante tem o id. */
	public static SituacaoPresenteDbEnum getEnumById(Long id) {
		// A null id matches nothing and also yields null.
		for (SituacaoPresenteDbEnum valor : values()) {
			if (valor.id.equals(id)) {
				return valor;
			}
		}
		return null;
	}
}
