/*
 * Municipality dimension keyed by IBGE code: ETL steps map a code to its key through the run's
 * context, a context-free lookup serves other callers, and a selector pages rows.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.common.api.relatorios.DimensaoMunicipioSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoMunicipioSearchDTOSelector;

import com.obdelix.seriet10.common.types.PageDTO;

/**
 * Dimensão de municípios, pelo código IBGE.
 */
public interface DimensaoMunicipioService extends DimensaoDinamicaService {

	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;

	/**
	 * Same code as lookupOrInsert, but without an ETL context.
	 */
	Long lookup(String codigo) throws ETLException;

	/**
	 * Gives municipality-specific search DTOs rather than the generic DimensaoSearchDto.
	 */
	PageDTO<DimensaoMunicipioSearchDTO> loadPage(DimensaoMunicipioSearchDTOSelector selector, int pageIndex, int pageLength);
}
