package br.gov.alnovex.report.common.api.painelquadrosfichas;

import java.util.List;

import lombok.Getter;

/**
 * Filtro de relatório por uma dimensão estática, restrito aos códigos escolhidos.
 */
@Getter
public class DynamicSelectorDimenssaoEstatica {

	private DimensaoEstaticaEnum staticDimension;
	private List<String> filters;
}
