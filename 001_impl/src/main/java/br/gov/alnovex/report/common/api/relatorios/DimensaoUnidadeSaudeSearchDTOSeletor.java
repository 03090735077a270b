package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;

/**
 * Busca de unidades de saúde por texto livre, CNES e município.
 */
@Getter
public class DimensaoUnidadeSaudeSearchDTOSeletor {

	private String query;
	private String cnes;
	private Long idDimensaoMunicipio;
	private String codigoIbge;
}
