package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;

/**
 * Busca de povos e comunidades tradicionais por texto livre.
 */
@Getter
public class DimensaoPovoComunidadeTradicionalSearchDTOSeletor {

	private String query;
}
