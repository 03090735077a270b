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
 * Princípio ativo e a lista de controle especial a que pertence, se pertence.
 */
@Entity
@Table(name = "tb_principio_ativo")
@Getter
@Setter
public class PrincipioAtivo {

	@Id
	@Column(name = "co_principio_ativo")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "co_lista_material")
	private ListaMaterial listaMaterial;
}
