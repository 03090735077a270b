/*
 * JPA entity for one row of tb_etl_cidadaos_vinc_prcs: a run of the linked-citizens processing
 * with its status, start and end timestamps and error message.
 */
package br.ufsc.bridge.pec.model.acompanhamentocidadaosvinculados;

import br.ufsc.bridge.pec.model.enums.StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
 * Uma execução do processamento dos cidadãos vinculados: estado, início, fim e erro.
 */
@Entity
@Table(name = "tb_etl_cidadaos_vinc_prcs")
@Getter
@Setter
public class EtlCidadaosVinculadosProcessamento {

	/**
	 * The id comes from sequence seq_tb_etl_cidadaos_vinc_prcs with allocationSize 1, so each
	 * insert takes exactly one sequence value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tb_etl_cidadaos_vinc_prcs")
	@SequenceGenerator(name = "seq_tb_etl_cidadaos_vinc_prcs", sequenceName = "seq_tb_etl_cidadaos_vinc_prcs", allocationSize = 1)
	@Column(name = "co_seq_etl_cidadaos_vinc_prcs")
	private Long id;

	/**
	 * Stored as the constant name (EM_PROCESSAMENTO, PROCESSADO or ERRO), so renaming a constant
	 * leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "tp_status")
	private StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum status;

	/**
	 * Both timestamps keep date and time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_inicio")
	private Date dataInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_fim")
	private Date dataFim;

	@Column(name = "ds_mensagem_erro")
	private String mensagemErro;
}
