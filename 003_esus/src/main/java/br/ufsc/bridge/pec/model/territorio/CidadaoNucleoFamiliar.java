/*
 * JPA entity for tb_cidadao_nucleo_familiar: one citizen's family-unit row in a territory
 * identified by CNES and INE. It records whether the citizen heads the family, or which head's CPF
 * or CNS they depend on. It also holds whether they moved away, the kinship degree, the last
 * update, and the professional's CNS and CBO. The citizen is written only through cidadaoId, while
 * the cidadao association maps the same column read-only.
 */
package br.ufsc.bridge.pec.model.territorio;

import br.ufsc.bridge.pec.model.cidadao.Cidadao;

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
 * O núcleo familiar de um cidadão num território (CNES, INE formatado): responsável da família ou
 * dependente do responsável de documento cpfCnsResponsavel. O cidadão é gravado por cidadaoId; a
 * associação cidadao lê a mesma coluna.
 */
@Entity
@Table(name = "tb_cidadao_nucleo_familiar")
@Getter
@Setter
public class CidadaoNucleoFamiliar {

	/**
	 * The id comes from seq_tb_cidadao_nucleo_familiar with allocationSize 1, one sequence value
	 * per insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tb_cidadao_nucleo_familiar")
	@SequenceGenerator(name = "seq_tb_cidadao_nucleo_familiar", sequenceName = "seq_tb_cidadao_nucleo_familiar", allocationSize = 1)
	@Column(name = "co_seq_cidadao_nucleo_familiar")
	private Long id;

	@Column(name = "co_cidadao")
	private Long cidadaoId;

	/**
	 * insertable and updatable false make this association only read co_cidadao; to change the
	 * linked citizen, set cidadaoId, since changes here are not written.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "co_cidadao", insertable = false, updatable = false)
	private Cidadao cidadao;

	/**
	 * Holds either a CPF or a CNS in one column, the document of the family head this row belongs
	 * to.
	 */
	@Column(name = "nu_cpf_cns_responsavel")
	private String cpfCnsResponsavel;

	/**
	 * numeric_boolean flags, as here and in mudouSe, are stored as 1 for true and 0 for false.
	 */
	@Type(type = "numeric_boolean")
	@Column(name = "st_responsavel")
	private Boolean isResponsavel;

	@Column(name = "nu_cnes")
	private String cnes;

	@Column(name = "nu_ine")
	private String ine;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_ultima_atualizacao")
	private Date dataUltimaAtualizacao;

	@Type(type = "numeric_boolean")
	@Column(name = "st_mudou_se")
	private Boolean mudouSe;

	/**
	 * The kinship degree is loaded lazily, on first access within an open session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "co_grau_parentesco")
	private GrauParentesco grauParentesco;

	@Column(name = "nu_cns_profissional")
	private String profissionalCns;

	@Column(name = "co_cbo_2002")
	private String cbo2002;
}
