package br.gov.alnovex.report.common.api.painelquadrosfichas;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Filtro de relatório por uma dimensão dinâmica; os valores escolhidos são as chaves das linhas da
 * dimensão.
 */
@Getter
@SuperBuilder
public class DynamicSelectorDimenssaoDinamica<T> extends DynamicSelector<T> {

	/**
	 * Selects which dynamic dimension the chosen keys belong to.
	 */
	private final DimensaoDinamicaEnum dynamicDimension;
}
