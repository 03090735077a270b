/*
 * Plain holder of a timestamp for each stage of a run, the time-dimension key range it covers, and
 * the interrupted step's name.
 */
package br.gov.alnovex.report.common.api.processamento;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * State of the newest ETL run (tb_dado_rel_processamento).
 */
@Getter
@Setter
public class DadosProcessamentoRelatorioDTO {

	private Long id;
	private Timestamp dataMarcaProcessamento;
	private Timestamp dataInicioProcessamento;
	private Timestamp dataProcessamentoProducao;
	private Timestamp dataProcessamentoConsolidados;
	private Timestamp dataProcessamentoOperacionais;
	private Timestamp dataProcessamentoConclusao;
	private Long coDimTempoInicio;
	private Long coDimTempoFinal;
	/**
	 * Name of the stage at which the run was interrupted.
	 */
	private String nomeEtapaInterrompida;
}
