/*
 * Lombok @Data holder for a pharmaceutical form's id and names.
 */
package br.gov.bradebex.esus.user.receita.prescricaoatendimento.detail;

import lombok.Data;

@Data
public class FormaFarmaceuticaSelectDto {

	private Long id;
	private String nome;
	private String nomeFiltro;
}
