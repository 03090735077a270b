package br.gov.bradebex.esus.model.cds;

/**
 * Situação de envio de uma ficha CDS: ainda não enviada ou já gravada como registro de
 * transporte.
 */
public enum StatusFichaEnum {

	/**
	 * CdsFicha persists these by name, so rename a constant only together with the stored values.
	 */
	NAO_ENVIADA,
	ENVIADA
}
