package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;

/**
 * Busca de polos base por texto livre.
 */
@Getter
public class DimensaoPoloBaseSearchDTOSeletor {

	/**
	 * Free search text; this class declares no setter for it.
	 */
	private String query;
}
