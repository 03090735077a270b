package br.ufsc.bridge.pec.model.enums;

/**
 * Estado de uma execução do processamento dos cidadãos vinculados.
 */
public enum StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum {

	/**
	 * Stored by name in tb_etl_cidadaos_vinc_prcs.tp_status, so renaming breaks stored rows.
	 */
	EM_PROCESSAMENTO,
	PROCESSADO,
	ERRO
}
