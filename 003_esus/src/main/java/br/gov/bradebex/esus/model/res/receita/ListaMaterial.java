package br.gov.bradebex.esus.model.res.receita;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Lista de controle especial de princípios ativos; o id é o de ListaMedicamentoEnum.
 */
@Entity
@Table(name = "tb_lista_material")
@Getter
@Setter
public class ListaMaterial {

	/**
	 * This id is assigned, not generated, and it must match the ListaMedicamentoEnum id.
	 */
	@Id
	@Column(name = "co_lista_material")
	private Long id;
}
