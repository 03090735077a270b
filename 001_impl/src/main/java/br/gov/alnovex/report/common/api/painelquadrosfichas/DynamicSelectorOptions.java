/*
 * Fixed-option filter that shows a chosen value as its option label.
 */
package br.gov.alnovex.report.common.api.painelquadrosfichas;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Filtro de lista fixa de opções.
 */
@Getter
@SuperBuilder
public class DynamicSelectorOptions<T> extends DynamicSelector<T> {

	private final Options<T> options;

	@Override
	public String descricao(Object valor) {
		String label = options.getLabel(valor);
		// getLabel gives null when no option matches, e.g. 2 in SIM_NAO.
		return label != null ? label : super.descricao(valor);
	}
}
