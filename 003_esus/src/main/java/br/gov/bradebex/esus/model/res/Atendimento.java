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
 * Atendimento de um cidadão (no seu prontuário) e o atendimento profissional em curso dele.
 */
@Entity
@Table(name = "tb_atend")
@Getter
@Setter
public class Atendimento {

	/**
	 * There is no generator, so the id must be set before persisting.
	 */
	@Id
	@Column(name = "co_seq_atend")
	private Long id;

	// read before a transaction is open, so loaded with the atendimento (the ManyToOne default)
	@ManyToOne
	@JoinColumn(name = "co_prontuario")
	private Prontuario prontuario;

	/**
	 * This is a read-only copy of co_prontuario; writes go through prontuario, so setting only
	 * this id changes nothing in the row.
	 */
	@Column(name = "co_prontuario", insertable = false, updatable = false)
	private Long prontuarioId;

	@Column(name = "co_atend_prof")
	private Long atendimentoProfissionalId;
}
