/*
 * Maps one row of tb_receita_medicamento to a JPA entity: a medicine prescribed in a professional
 * attendance. Each many-to-one field holds the key of another table (attendance, medicine, dose
 * unit, time unit, application route) and loads that row as an entity. Both enums are stored by
 * constant name, and the two dates keep the day only.
 */
package br.gov.bradebex.esus.model.res.receita;

import br.gov.bradebex.esus.enums.TipoFrequenciaDoseEnum;
import br.gov.bradebex.esus.enums.TipoReceitaEnum;
import br.gov.bradebex.esus.model.res.AtendimentoProfissional;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

/**
 * Um medicamento prescrito num atendimento profissional: posologia, via, tratamento e quantidade.
 */
@Entity
@Table(name = "tb_receita_medicamento")
@Getter
@Setter
public class ReceitaMedicamento {

	/**
	 * The id has no generation strategy, so JPA expects it to be assigned before the entity is
	 * persisted.
	 */
	@Id
	@Column(name = "co_seq_receita_medicamento")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "co_atend_prof")
	private AtendimentoProfissional atendimentoProfissional;

	@ManyToOne
	@JoinColumn(name = "co_medicamento")
	private Medicamento medicamento;

	@ManyToOne
	@JoinColumn(name = "co_unidade_medida_dose")
	private UnidadeMedida unidadeMedidaDose;

	/**
	 * Joins through co_unidade_medida_tempo to UnidadeMedidaTempo, whose enum field holds the
	 * actual time unit.
	 */
	@ManyToOne
	@JoinColumn(name = "co_unidade_medida_tempo")
	private UnidadeMedidaTempo medidaTempoTratamento;

	@ManyToOne
	@JoinColumn(name = "co_aplicacao_medicamento")
	private AplicacaoMedicamento aplicacaoMedicamento;

	/**
	 * TemporalType.DATE keeps only the calendar day, so any time of day set on the Date is lost
	 * when stored.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "dt_inicio_tratamento")
	private Date dtInicioTratamento;

	@Temporal(TemporalType.DATE)
	@Column(name = "dt_fim_tratamento")
	private Date dtFimTratamento;

	/**
	 * A Boolean wrapper, so the column can also hold null, which is distinct from false.
	 */
	@Column(name = "st_tratamento_interrompido")
	private Boolean tratamentoInterrompido;

	/**
	 * EnumType.STRING stores the constant's name, so renaming a constant makes rows already stored
	 * unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "tp_frequencia_dose")
	private TipoFrequenciaDoseEnum tipoFrequenciaDose;

	@Column(name = "ds_posologia")
	private String posologia;

	@Enumerated(EnumType.STRING)
	@Column(name = "tp_receita")
	private TipoReceitaEnum tipoReceita;

	@Column(name = "st_uso_continuo")
	private Boolean usoContinuo;

	@Column(name = "qt_receitada")
	private Integer quantidadeReceitada;

	@Column(name = "qt_duracao_tratamento")
	private Integer qtDuracaoTratamento;

	@Column(name = "ds_recomendacao")
	private String recomendacoes;
}
