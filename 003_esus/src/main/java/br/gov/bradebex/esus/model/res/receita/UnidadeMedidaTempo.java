/*
 * Maps tb_unidade_medida_tempo, pairing each key with one UnidadeMedidaTempoDbEnum constant.
 */
package br.gov.bradebex.esus.model.res.receita;

import br.gov.bradebex.esus.enums.UnidadeMedidaTempoDbEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Unidade de tempo da duração de um tratamento (ids de UnidadeMedidaTempoDbEnum).
 */
@Entity
@Table(name = "tb_unidade_medida_tempo")
@Getter
@Setter
public class UnidadeMedidaTempo {

	@Id
	@Column(name = "co_unidade_medida_tempo")
	private Long id;

	/**
	 * Stored as the constant's name, so renaming a constant breaks rows already stored.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "tp_unidade_medida_tempo")
	private UnidadeMedidaTempoDbEnum unidadeMedida;
}
