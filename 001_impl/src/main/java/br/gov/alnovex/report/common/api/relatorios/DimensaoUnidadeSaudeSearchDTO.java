package br.gov.alnovex.report.common.api.relatorios;

/**
 * Uma unidade de saúde numa busca.
 */
public class DimensaoUnidadeSaudeSearchDTO {

	private Long id;
	private String nome;
	private String cnes;

	/**
	 * The only getter; id and cnes are not exposed.
	 */
	public String getNome() {
		return nome;
	}
}
