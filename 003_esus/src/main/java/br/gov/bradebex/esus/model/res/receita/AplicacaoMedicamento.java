/*
 * JPA entity for tb_aplicacao_medicamento with only id and name. No generator is declared, so ids
 * are assigned rather than generated.
 */
package br.gov.bradebex.esus.model.res.receita;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Via de administração de um medicamento (oral, tópica...).
 */
@Entity
@Table(name = "tb_aplicacao_medicamento")
@Getter
@Setter
public class AplicacaoMedicamento {

	@Id
	@Column(name = "co_aplicacao_medicamento")
	private Long id;

	@Column(name = "no_aplicacao_medicamento")
	private String nome;
}
