package br.gov.alnovex.report.user.validator.relatoriofichaseletor;

/**
 * O filtro da série histórica de produção: o mesmo que o de um relatório de fichas.
 */
public class RelatorioProducaoSerieHistoricaSeletorValidator extends RelatorioFichaSeletorValidator {

	/**
	 * Adds no rule of its own; validate is inherited.
	 */
	public static RelatorioProducaoSerieHistoricaSeletorValidator newInstance() {
		return new RelatorioProducaoSerieHistoricaSeletorValidator();
	}
}
