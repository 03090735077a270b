package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;

/**
 * Busca de aldeias por texto livre.
 */
@Getter
public class DimensaoAldeiaSearchDTOSeletor {

	/**
	 * Has no setter, unlike query in most other search selectors.
	 */
	private String query;
}
