/*
 * Maps tb_unidade_medida: each row gives a unit's key, its singular and plural names and its
 * abbreviation, with no links to other entities.
 */
package br.gov.bradebex.esus.model.res.receita;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Unidade de medida de doses e de fornecimento (comprimido, frasco, mL...).
 */
@Entity
@Table(name = "tb_unidade_medida")
@Getter
@Setter
public class UnidadeMedida {

	@Id
	@Column(name = "co_unidade_medida")
	private Long id;

	@Column(name = "no_unidade_medida")
	private String nome;

	@Column(name = "no_unidade_medida_plural")
	private String nomePlural;

	@Column(name = "sg_unidade_medida")
	private String abreviacao;
}
