package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

/**
 * Dimensão de estabelecimentos de ensino, pelo código INEP.
 */
public interface DimensaoInepService extends DimensaoDinamicaService {

	/**
	 * Gives the existing key, or adds a pending row that normalize later completes.
	 */
	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;
}
