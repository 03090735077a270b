package br.gov.alnovex.report.common.api.painelquadrosfichas;

import lombok.experimental.SuperBuilder;

/**
 * Filtro por microárea: os valores são os códigos de microárea, e NAO_INFORMADA escolhe os
 * registros sem microárea.
 */
@SuperBuilder
public class DynamicSelectorMicroAreaNaoInformada extends DynamicSelector<String> {

	/**
	 * Sentinel for records with no micro-area; it must not equal any real micro-area code.
	 */
	public static final String NAO_INFORMADA = "-";

	@Override
	public String descricao(Object valor) {
		// Compared with equals, so a null valor falls through to the inherited description.
		return NAO_INFORMADA.equals(valor) ? "Não informada" : super.descricao(valor);
	}
}
