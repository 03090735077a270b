/*
 * JPA entity for tb_prontuario mapping only the key and the citizen id, as a plain Long column
 * rather than a relation.
 */
package br.gov.bradebex.esus.model.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Prontuário de um cidadão.
 */
@Entity
@Table(name = "tb_prontuario")
@Getter
@Setter
public class Prontuario {

	@Id
	@Column(name = "co_seq_prontuario")
	private Long id;

	@Column(name = "co_cidadao")
	private Long cidadaoId;
}
