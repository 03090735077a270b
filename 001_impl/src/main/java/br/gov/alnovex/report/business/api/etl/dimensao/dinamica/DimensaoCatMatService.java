/*
 * Medication dimension keyed by CATMAT code; reset and normalize come from the dynamic-dimension
 * contract.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

/**
 * Dimensão de medicamentos, pelo código CATMAT.
 */
public interface DimensaoCatMatService extends DimensaoDinamicaService {

	/**
	 * Gives the dimension key for a CATMAT code through the run's context.
	 */
	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;
}
