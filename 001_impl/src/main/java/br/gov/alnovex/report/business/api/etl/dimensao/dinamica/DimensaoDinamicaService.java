package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;

/**
 * Dimensão preenchida pelas fichas: linhas novas entram pendentes e normalize as completa.
 */
public interface DimensaoDinamicaService {

	/**
	 * Torna pendentes as linhas da dimensão (exceto a "-"), para que normalize as refaça.
	 */
	boolean resetDimensao() throws ETLException;

	/**
	 * Completa um lote de linhas pendentes a partir do catálogo de origem; false quando nenhuma
	 * estava pendente.
	 */
	boolean normalize() throws ETLException;
}
