/*
 * One bean of the collection that ReceitaServiceImpl passes to the receipt layout; the layout
 * reads its values through the getters.
 */
package br.gov.bradebex.esus.user.receita.prescricaoatendimento.listing;

import br.gov.bradebex.esus.enums.DisponibilidadeHorusEnum;
import br.gov.bradebex.esus.types.material.MedicamentoDto;

import lombok.Data;

/**
 * Uma linha do receituário impresso.
 */
@Data
public class ReceitaMedicamentoPrescricaoRowItem {

	/**
	 * Its tipoReceita decides which receituário the row goes into.
	 */
	private ReceitaMedicamentoRowItem receitaMedicamentoRowItem;
	private MedicamentoDto medicamentoDto;
	private Integer quantidade;
	private String duracaoTratamento;
	private String fornecimento;
	private String fornecimentoImpressao;
	private String recomendacoes;
	private DisponibilidadeHorusEnum disponibilidadeHorusEnum;
}
