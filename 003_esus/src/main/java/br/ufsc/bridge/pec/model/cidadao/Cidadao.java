/*
 * JPA entity of tb_cidadao: a citizen's name, CPF, CNS, birth date and the uuid of their last
 * individual registration form.
 */
package br.ufsc.bridge.pec.model.cidadao;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

/**
 * Um cidadão: documentos, nascimento e o uuid da sua última ficha de cadastro individual.
 */
@Entity
@Table(name = "tb_cidadao")
@Getter
@Setter
public class Cidadao {

	/**
	 * No generator is declared, so the id must be set before an insert.
	 */
	@Id
	@Column(name = "co_seq_cidadao")
	private Long id;

	@Column(name = "no_cidadao")
	private String nome;

	@Column(name = "nu_cpf")
	private String cpf;

	@Column(name = "nu_cns")
	private String cns;

	/**
	 * Mapped as DATE, so only the day is kept, with no time.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "dt_nascimento")
	private Date dataNascimento;

	@Column(name = "nu_uuid_ultima_ficha")
	private String uuidUltimaFicha;
}
