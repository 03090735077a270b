package br.gov.alnovex.report.business.impl.relatorioficha.commons;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma pergunta de sim ou não de um quadro: quantos responderam sim, não, ou nada.
 */
@Getter
@Setter
public class QuadroConfigOpcoesDTO {

	private String descricao;
	/**
	 * Boxed counts, null until set, which is distinct from zero.
	 */
	private Long quantidadeSim;
	private Long quantidadeNao;
	private Long quantidadeNaoInformado;
}
