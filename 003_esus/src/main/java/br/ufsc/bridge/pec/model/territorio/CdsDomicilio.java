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

import org.hibernate.annotations.Type;

/**
 * Um imóvel do território. O uuid é o da ficha domiciliar que o originou; o estado (equipe,
 * coordenadas, ativo) é o da sua ficha mais recente, uuidUltimaFicha, de data dataUltimaFicha.
 */
@Entity
@Table(name = "tb_cds_domicilio")
@Getter
@Setter
public class CdsDomicilio {

	/**
	 * allocationSize 1: each insert takes one sequence value, and no ids are kept in memory ahead.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tb_cds_domicilio")
	@SequenceGenerator(name = "seq_tb_cds_domicilio", sequenceName = "seq_tb_cds_domicilio", allocationSize = 1)
	@Column(name = "co_seq_cds_domicilio")
	private Long id;

	@Column(name = "co_unico_domicilio")
	private String uuid;

	@Column(name = "co_unico_ultima_ficha")
	private String uuidUltimaFicha;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_ultima_ficha")
	private Date dataUltimaFicha;

	/**
	 * Unit CNES taken from the most recent record; together with ine it places the domicile in a
	 * team.
	 */
	@Column(name = "nu_cnes")
	private String cnes;

	/** INE formatado (EquipeFormatter.getIne). */
	@Column(name = "nu_ine")
	private String ine;

	@Column(name = "nu_latitude")
	private Double latitude;

	@Column(name = "nu_longitude")
	private Double longitude;

	/**
	 * numeric_boolean: stored as 1 or 0; null stays null.
	 */
	@Type(type = "numeric_boolean")
	@Column(name = "st_ativo")
	private Boolean stAtivo;

	/** Alguma família que ainda reside no imóvel tem responsável não confirmado pela ficha individual. */
	@Type(type = "numeric_boolean")
	@Column(name = "st_inconsistencia")
	private Boolean inconsistencia;
}
