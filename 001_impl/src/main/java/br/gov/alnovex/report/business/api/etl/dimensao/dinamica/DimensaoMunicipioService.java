package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

/**
 * Dimensão de municípios, pelo código IBGE.
 */
public interface DimensaoMunicipioService extends DimensaoDinamicaService {

	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;

	Long lookup(String codigo) throws ETLException;
}
