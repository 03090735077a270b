package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

/**
 * Dimensão de polos base, pelo código do polo base.
 */
public interface DimensaoPoloBaseService extends DimensaoDinamicaService {

	/**
	 * Gives the existing key, or adds a pending row that normalize later completes.
	 */
	Long lookupOrInsert(ReportEtlContext reportEtlContext, Long codigo) throws ETLException;
}
