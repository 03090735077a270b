package br.ufsc.bridge.pec.model.territorio;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Type;

/**
 * Uma família de um imóvel, identificada pelo CPF ou CNS do responsável, na equipe (CNES, INE
 * formatado) da ficha domiciliar que a trouxe. Igualdade por identidade: as famílias ficam em
 * conjuntos enquanto mudam.
 */
@Entity
@Table(name = "tb_familia")
@Getter
@Setter
public class Familia {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tb_familia")
	@SequenceGenerator(name = "seq_tb_familia", sequenceName = "seq_tb_familia", allocationSize = 1)
	@Column(name = "co_seq_familia")
	private Long id;

	@Column(name = "nu_cpf_cns_responsavel")
	private String cpfCnsResponsavel;

	/**
	 * Lazy: the domicile is loaded on first access, which needs an open persistence context.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "co_cds_domicilio")
	private CdsDomicilio domicilio;

	@Column(name = "nu_cnes")
	private String cnes;

	@Column(name = "nu_ine")
	private String ine;

	/**
	 * numeric_boolean: stored as 1 or 0, like the other flags of this class; null stays null.
	 */
	@Type(type = "numeric_boolean")
	@Column(name = "st_domicilio_ativo")
	private Boolean domicilioAtivo;

	@Type(type = "numeric_boolean")
	@Column(name = "st_familia_ainda_reside")
	private Boolean familiaAindaReside;

	@Type(type = "numeric_boolean")
	@Column(name = "st_informacao_suficiente")
	private Boolean informacaoSuficiente;

	/** A ficha individual do cidadão de documento cpfCnsResponsavel o dá como responsável de família. */
	@Type(type = "numeric_boolean")
	@Column(name = "st_responsavel_confirmado")
	private Boolean responsavelConfirmado;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_atualizacao_fcd")
	private Date dataAtualizacaoFcd;

	/**
	 * DATE keeps only the day of birth.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "dt_nascimento_responsavel")
	private Date dataNascimentoResponsavel;

	/**
	 * Lazy reference to the income range code table, where only the id is mapped.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "co_renda_familiar")
	private RendaFamiliar renda;

	@Temporal(TemporalType.DATE)
	@Column(name = "dt_reside_desde")
	private Date resideDesde;

	/**
	 * Kept as text, so any leading zeros are preserved.
	 */
	@Column(name = "nu_prontuario_familiar")
	private String prontuarioFamiliar;

	/**
	 * An Integer, so it is null when no member count was recorded.
	 */
	@Column(name = "qt_membros_familia")
	private Integer quantidadeFamiliares;
}
