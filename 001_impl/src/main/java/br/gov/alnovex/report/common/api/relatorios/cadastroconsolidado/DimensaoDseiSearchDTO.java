/*
 * Holds key, source code and description, and MDimensaoDseiSearchDTO declares matching handles.
 */
package br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado;

/**
 * Um DSEI numa busca.
 */
public class DimensaoDseiSearchDTO {

	private Long id;
	private String nuIdentificador;
	private String descricao;
}
