/*
 * JPA entity for tb_medicamento. The id has no generator, so it must be set before persisting. The
 * pharmaceutical form is a ManyToOne, which JPA loads eagerly by default. Active ingredient,
 * concentration and supply unit are plain text columns.
 */
package br.gov.bradebex.esus.model.res.receita;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Medicamento do catálogo: princípio ativo, concentração, forma farmacêutica e a unidade de
 * fornecimento em texto livre.
 */
@Entity
@Table(name = "tb_medicamento")
@Getter
@Setter
public class Medicamento {

	@Id
	@Column(name = "co_seq_medicamento")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "co_forma_farmaceutica")
	private FormaFarmaceutica formaFarmaceutica;

	@Column(name = "no_principio_ativo")
	private String principioAtivo;

	@Column(name = "ds_concentracao")
	private String concentracao;

	@Column(name = "ds_unidade_fornecimento")
	private String unidadeFornecimento;
}
