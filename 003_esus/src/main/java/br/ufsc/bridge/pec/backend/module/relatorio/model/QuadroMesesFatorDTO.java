package br.ufsc.bridge.pec.backend.module.relatorio.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Limite de impressão de um painel: meses do período vezes grupos de informação escolhidos.
 */
@Getter
@AllArgsConstructor
public class QuadroMesesFatorDTO {

	/**
	 * Product of the two counts; for example 12 months with 3 chosen groups gives 36.
	 */
	private final Integer fator;
}
