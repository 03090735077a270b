/*
 * JPA entity for tb_territorio_transport_erro: a transport failure of a territory operation, with
 * its origin, message and time. The failure is tied to a dwelling id, a citizen id or both.
 */
package br.ufsc.bridge.pec.model.territorio;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

/**
 * Um erro de transporte de uma operação do território (origem), registrado ao imóvel e/ou ao
 * cidadão da ficha que falhou.
 */
@Entity
@Table(name = "tb_territorio_transport_erro")
@Getter
@Setter
public class TerritorioTransportErro {

	/**
	 * The id comes from seq_tb_territorio_transport_erro with allocationSize 1, one sequence value
	 * per insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tb_territorio_transport_erro")
	@SequenceGenerator(name = "seq_tb_territorio_transport_erro", sequenceName = "seq_tb_territorio_transport_erro", allocationSize = 1)
	@Column(name = "co_seq_territorio_transport_erro")
	private Long id;

	/**
	 * imovelId and cidadaoId are plain ids with no entity associations, so nothing is loaded with
	 * the error.
	 */
	@Column(name = "co_cds_domicilio")
	private Long imovelId;

	@Column(name = "co_cidadao")
	private Long cidadaoId;

	@Column(name = "ds_origem")
	private String origem;

	@Column(name = "ds_erro")
	private String mensagem;

	/**
	 * Kept with date and time of the failure.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_erro")
	private Date dataErro;
}
