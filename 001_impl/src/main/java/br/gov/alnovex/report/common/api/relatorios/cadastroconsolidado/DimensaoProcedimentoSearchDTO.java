/*
 * Holds a Long key, the cogigo string and the description.
 */
package br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado;

/**
 * Um procedimento numa busca.
 */
public class DimensaoProcedimentoSearchDTO {

	private Long id;
	private String cogigo;
	private String descricao;
}
