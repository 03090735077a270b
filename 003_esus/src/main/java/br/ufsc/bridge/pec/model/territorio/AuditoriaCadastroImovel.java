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
 * Auditoria de uma gravação de imóvel: quem, quando, a ficha domiciliar gerada, as fichas
 * individuais geradas e os campos da ficha domiciliar que a gravação alterou.
 */
@Entity
@Table(name = "tb_auditoria_cadastro_imovel")
@Getter
@Setter
public class AuditoriaCadastroImovel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tb_auditoria_cadastro_imovel")
	@SequenceGenerator(name = "seq_tb_auditoria_cadastro_imovel", sequenceName = "seq_tb_auditoria_cadastro_imovel", allocationSize = 1)
	@Column(name = "co_seq_auditoria_cadastro_imovel")
	private Long id;

	/**
	 * The id of the audited CdsDomicilio, kept as a plain value, not an association.
	 */
	@Column(name = "co_cds_domicilio")
	private Long imovelId;

	/**
	 * Uuid of the domicile record the save generated.
	 */
	@Column(name = "co_unico_ficha")
	private String fcdUuid;

	/** Uuids das fichas individuais, separados por vírgula. */
	@Column(name = "ds_uuids_fci")
	private String fciUuids;

	/**
	 * numeric_boolean: stored as 1 or 0.
	 */
	@Type(type = "numeric_boolean")
	@Column(name = "st_atualizacao")
	private Boolean stAtualizacao;

	/** Nomes dos campos da ficha domiciliar alterados, separados por vírgula. */
	@Column(name = "ds_campos_alterados")
	private String camposAlterados;

	@Column(name = "co_usuario")
	private Long usuarioId;

	/**
	 * TIMESTAMP keeps the time of day of the save.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_auditoria")
	private Date dataAuditoria;
}
