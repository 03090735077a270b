package br.gov.alnovex.report.business.impl.etl.dimensao;

/**
 * Valores de st_registro_valido de uma linha de dimensão; null é pendente de normalização.
 */
public final class DimensaoEstadoRegistroEnum {

	/**
	 * Encontrada no catálogo de origem.
	 */
	public static final Integer VALIDO = 1;

	/**
	 * Ausente do catálogo de origem.
	 */
	public static final Integer INVALIDO = 0;

	/**
	 * Holds constants only; the private constructor prevents instances.
	 */
	private DimensaoEstadoRegistroEnum() {
	}
}
