package br.gov.alnovex.report.common.api.relatorios;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

/**
 * Busca de imunobiológicos por texto livre e códigos.
 */
@Getter
public class DimensaoImunobiologicoSearchDTOSeletor {

	@Setter
	private String query;
	/**
	 * Codes to restrict the search to; no setter, unlike query.
	 */
	private Collection<String> filtersIn;
}
