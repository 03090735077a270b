package br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado;

/**
 * Um povo ou comunidade tradicional numa busca.
 */
public class DimensaoPovoComunidadeTradicionalSearchDTO {

	private Long id;
	/**
	 * It has the same id, nuIdentificador and descricao fields as the other cadastro DTOs.
	 */
	private String nuIdentificador;
	private String descricao;
}
