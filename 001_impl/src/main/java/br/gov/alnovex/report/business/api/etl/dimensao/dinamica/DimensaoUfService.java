/*
 * State dimension looked up by abbreviation through the run's context.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

/**
 * Dimensão de unidades da federação, pela sigla.
 */
public interface DimensaoUfService extends DimensaoDinamicaService {

	/**
	 * The only dynamic dimension here that declares lookup instead of lookupOrInsert.
	 */
	Long lookup(ReportEtlContext reportEtlContext, String sigla) throws ETLException;
}
