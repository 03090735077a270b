package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;
import lombok.Setter;

/**
 * Busca de povos e comunidades tradicionais por texto livre.
 */
@Getter
public class DimensaoPovoComunidadeTradicionalSearchDTOSeletor {

	/**
	 * The only criterion, so this search is by text alone.
	 */
	@Setter
	private String query;
}
