package br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado;

/**
 * Um polo base numa busca.
 */
public class DimensaoPoloBaseSearchDTO {

	private Long id;
	/**
	 * These field names must match the strings in MDimensaoPoloBaseSearchDTO.
	 */
	private String nuIdentificador;
	private String descricao;
}
