package br.gov.alnovex.report.common.api.relatorios;

/**
 * Um município numa busca, com sua UF.
 */
public class DimensaoMunicipioSearchDTO {

	private Long id;
	private String nome;
	private String nomeEstado;
	private String siglaEstado;

	/**
	 * The only getter; id and the state fields are not exposed.
	 */
	public String getNome() {
		return nome;
	}
}
