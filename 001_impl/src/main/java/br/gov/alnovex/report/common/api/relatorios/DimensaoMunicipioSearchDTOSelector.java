package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;
import lombok.Setter;

/**
 * Busca de municípios por texto livre, código IBGE e sigla da UF.
 */
@Getter
@Setter
public class DimensaoMunicipioSearchDTOSelector {

	private String query;
	private String codigoIbge;
	/**
	 * Takes the UF abbreviation (sigla), not the state's name.
	 */
	private String unidadeFederacao;
}
