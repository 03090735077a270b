package br.gov.alnovex.report.common.api.relatorios;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

/**
 * Busca por texto livre, com os códigos a incluir e a excluir.
 */
@Getter
public class DimensaoCiapSearchDTOSeletor {

	@Setter
	private String query;
	/**
	 * Only query has a setter; filtersIn and filtersNotIn are read-only here.
	 */
	private Collection<String> filtersIn;
	private Collection<String> filtersNotIn;
}
