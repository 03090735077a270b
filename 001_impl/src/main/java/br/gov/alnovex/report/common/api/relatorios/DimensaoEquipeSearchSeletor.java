package br.gov.alnovex.report.common.api.relatorios;

import lombok.Getter;
import lombok.Setter;

/**
 * Busca de equipes por texto livre, INE, CNES e município.
 */
@Getter
@Setter
public class DimensaoEquipeSearchSeletor {

	private String query;
	private String ine;
	private String cnes;
	/**
	 * IBGE code of the municipality the teams are limited to.
	 */
	private String codigoIbge;
}
