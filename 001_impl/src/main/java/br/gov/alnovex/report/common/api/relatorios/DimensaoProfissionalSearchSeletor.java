package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;
import lombok.Setter;

/**
 * Busca de profissionais por texto livre, CNS e lotação.
 */
@Getter
public class DimensaoProfissionalSearchSeletor {

	@Setter
	private String query;
	/**
	 * These ids and cnsProfissional have no setters; only query, cnes and codigoIbge can be set.
	 */
	private Long idDimensaoMunicipio;
	private Long idDimensaoUnidadeSaude;
	private Long idDimensaoEquipe;
	private String cnsProfissional;
	private String ine;
	@Setter
	private String cnes;
	@Setter
	private String codigoIbge;
}
