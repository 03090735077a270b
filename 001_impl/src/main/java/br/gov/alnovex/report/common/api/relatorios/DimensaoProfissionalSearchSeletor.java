package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;

/**
 * Busca de profissionais por texto livre, CNS e lotação.
 */
@Getter
public class DimensaoProfissionalSearchSeletor {

	private String query;
	private Long idDimensaoMunicipio;
	private Long idDimensaoUnidadeSaude;
	private Long idDimensaoEquipe;
	private String cnsProfissional;
	private String ine;
	private String cnes;
	private String codigoIbge;
}
