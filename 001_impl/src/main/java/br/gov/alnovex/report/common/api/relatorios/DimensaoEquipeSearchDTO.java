package br.gov.alnovex.report.common.api.relatorios;

/**
 * Uma equipe numa busca, com a unidade de saúde a que está ligada.
 */
public class DimensaoEquipeSearchDTO {

	private Long id;
	private String nome;
	/**
	 * Only id and nome have getters; the other fields are not exposed.
	 */
	private String ine;
	private String cnes;
	private String nomeUnidadeSaude;

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}
}
