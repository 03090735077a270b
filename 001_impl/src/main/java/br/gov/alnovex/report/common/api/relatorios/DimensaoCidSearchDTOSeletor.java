package br.gov.alnovex.report.common.api.relatorios;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

/**
 * Busca de CIDs por texto livre e códigos.
 */
@Getter
public class DimensaoCidSearchDTOSeletor {

	@Setter
	private String query;
	/**
	 * Codes to restrict the search to; read-only, with no setter.
	 */
	private Collection<String> filtersIn;
}
