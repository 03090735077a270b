package br.gov.bradebex.esus.model.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A parte de um atendimento feita por um profissional; as receitas são dela.
 */
@Entity
@Table(name = "tb_atend_prof")
@Getter
@Setter
public class AtendimentoProfissional {

	@Id
	@Column(name = "co_seq_atend_prof")
	private Long id;

	/**
	 * Atendimento refers back only through the plain id atendimentoProfissionalId, so JPA does not
	 * keep both sides in step.
	 */
	@ManyToOne
	@JoinColumn(name = "co_atend")
	private Atendimento atendimento;
}
