/*
 * Holds key, description, sigla and source code, named in MDimensaoImunobiologicoSearchDTO's
 * handles.
 */
package br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado;

/**
 * Um imunobiológico numa busca.
 */
public class DimensaoImunobiologicoSearchDTO {

	private Long id;
	private String descricao;
	private String sigla;
	private String nuIdentificador;
}
