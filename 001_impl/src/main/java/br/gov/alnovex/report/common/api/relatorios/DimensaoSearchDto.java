package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;

/**
 * Uma linha de dimensão numa busca: chave, descrição e código de origem.
 */
@Getter
public class DimensaoSearchDto {

	private Long id;
	private String descricao;
	/**
	 * The code from the source, as opposed to id, the dimension key.
	 */
	private String nuIdentificador;
}
