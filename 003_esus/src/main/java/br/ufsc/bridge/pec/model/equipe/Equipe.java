/*
 * JPA entity of tb_equipe: a team with its INE, active flag and the health unit it belongs to.
 */
package br.ufsc.bridge.pec.model.equipe;

import br.ufsc.bridge.pec.model.unidadesaude.UnidadeSaude;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "tb_equipe")
@Getter
@Setter
public class Equipe {

	@Id
	@Column(name = "co_seq_equipe")
	private Long id;

	@Column(name = "nu_ine")
	private String ine;

	/**
	 * numeric_boolean stores the flag as a number, 1 for true and 0 for false.
	 */
	@Type(type = "numeric_boolean")
	@Column(name = "st_ativo")
	private Boolean ativo;

	/**
	 * The health unit is loaded lazily, on first access within an open session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "co_unidade_saude")
	private UnidadeSaude unidadeSaude;
}
