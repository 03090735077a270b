/*
 * Plain holder of key, source code and description, with field names matching
 * MDimensaoAldeiaSearchDTO.
 */
package br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado;

/**
 * Uma aldeia numa busca.
 */
public class DimensaoAldeiaSearchDTO {

	private Long id;
	private String nuIdentificador;
	private String descricao;
}
