/*
 * Maps duration units to table ids and picks singular or plural text by quantity.
 */
package br.gov.bradebex.esus.enums;

/**
 * Unidades de tempo da duração de um tratamento; ids de tb_unidade_medida_tempo.
 */
public enum UnidadeMedidaTempoDbEnum {

	DIAS(1L, "dia", "dias"),
	SEMANAS(2L, "semana", "semanas"),
	MESES(3L, "mês", "meses"),
	ANOS(4L, "ano", "anos"),
	INDETERMINADO(5L, "Indeterminado", "Indeterminado");

	private final Long id;
	private final String singular;
	private final String plural;

	UnidadeMedidaTempoDbEnum(Long id, String singular, String plural) {
		this.id = id;
		this.singular = singular;
		this.plural = plural;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Only exactly 1 gives the singular form; 0, 2 and negative values give the plural. For
	 * example, MESES gives mês for 1 and meses for 0. INDETERMINADO returns the same text either
	 * way.
	 */
	public String getDescricao(int quantidade) {
		return quantidade == 1 ? singular : plural;
	}
}
