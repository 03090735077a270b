package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;
import lombok.Setter;

/**
 * Busca de unidades de saúde por texto livre, CNES e município.
 */
@Getter
public class DimensaoUnidadeSaudeSearchDTOSeletor {

	@Setter
	private String query;
	@Setter
	private String cnes;
	/**
	 * The only criterion here without a setter.
	 */
	private Long idDimensaoMunicipio;
	@Setter
	private String codigoIbge;
}
