package br.gov.alnovex.report.common.api.painelquadrosfichas;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Filtro de relatório por uma dimensão estática, restrito aos códigos escolhidos. Os valores
 * escolhidos são os códigos de origem (nu_identificador) das linhas da dimensão, e filters, quando
 * dado, limita os códigos que a lista oferece.
 */
@Getter
@SuperBuilder
public class DynamicSelectorDimenssaoEstatica extends DynamicSelector<String> {

	/**
	 * The static dimension whose nu_identificador codes are chosen and limited by filters.
	 */
	private final DimensaoEstaticaEnum staticDimension;
	private final List<String> filters;
}
