package br.gov.bradebex.esus.enums;

import java.util.Arrays;

/**
 * Disponibilidade de um medicamento na farmácia, segundo o sistema de gestão da assistência
 * farmacêutica.
 */
public enum DisponibilidadeHorusEnum {

	DISPONIVEL(1L, "Disponível na farmácia da unidade"),
	INDISPONIVEL(2L, "Indisponível na farmácia da unidade"),
	NAO_CONSULTADO(3L, "Disponibilidade não consultada");

	private final Long id;
	private final String descricao;

	DisponibilidadeHorusEnum(Long id, String descricao) {
		this.id = id;
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * This returns null for an unknown id and for a null id, since equals(null) is false; the ids
	 * of the constants are never null.
	 */
	public static DisponibilidadeHorusEnum getEnumById(Long id) {
		return Arrays.stream(values()).filter(e -> e.id.equals(id)).findFirst().orElse(null);
	}
}
