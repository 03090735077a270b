package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;

/**
 * Busca de DSEIs por texto livre.
 */
@Getter
public class DimensaoDseiSearchDTOSeletor {

	/**
	 * Free search text; this class declares no setter for it.
	 */
	private String query;
}
