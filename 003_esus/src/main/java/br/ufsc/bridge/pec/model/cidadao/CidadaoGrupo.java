/*
 * JPA entity of tb_cidadao_grupo linking a citizen to the master citizen of a merged group.
 */
package br.ufsc.bridge.pec.model.cidadao;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Um cidadão do grupo de cidadãos unificados num cidadão master.
 */
@Entity
@Table(name = "tb_cidadao_grupo")
@Getter
@Setter
public class CidadaoGrupo {

	@Id
	@Column(name = "co_seq_cidadao_grupo")
	private Long id;

	/**
	 * The member citizen is loaded lazily, while the master is held only as the id in
	 * co_cidadao_master.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "co_cidadao")
	private Cidadao cidadao;

	@Column(name = "co_cidadao_master")
	private Long cidadaoMasterId;
}
