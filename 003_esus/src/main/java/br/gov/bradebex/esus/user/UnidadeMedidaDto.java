/*
 * getFornecimento falls back to descricao when descricaoPlural is null.
 */
package br.gov.bradebex.esus.user;

import lombok.Data;

@Data
public class UnidadeMedidaDto {

	private Long id;
	private String descricao;
	private String descricaoPlural;
	private String abreviacao;
}
