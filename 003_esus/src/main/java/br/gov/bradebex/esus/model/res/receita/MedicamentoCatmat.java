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
 * Código CATMAT (e RENAME) de um medicamento, com o princípio ativo, o volume e a unidade de
 * fornecimento codificada.
 */
@Entity
@Table(name = "tb_medicamento_catmat")
@Getter
@Setter
public class MedicamentoCatmat {

	@Id
	@Column(name = "co_medicamento_catmat")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "co_medicamento")
	private Medicamento medicamento;

	/**
	 * This is a PrincipioAtivo entity, while Medicamento keeps the active principle as text.
	 */
	@ManyToOne
	@JoinColumn(name = "co_principio_ativo")
	private PrincipioAtivo principioAtivo;

	/**
	 * The codes are kept as text, so leading zeros survive.
	 */
	@Column(name = "co_catmat")
	private String codigoCatMat;

	@Column(name = "co_rename")
	private String codigoRename;

	@Column(name = "ds_volume")
	private String volume;

	@ManyToOne
	@JoinColumn(name = "co_unidade_fornecimento")
	private UnidadeMedida unidadeFornecimento;
}
