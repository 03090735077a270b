/*
 * Occupation dimension keyed by CBO code: ETL steps map a code to its key through the run's
 * context, while callers without a context use lookup and page rows for the filters.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;

import com.obdelix.seriet10.common.types.PageDTO;

import java.util.List;

/**
 * Dimensão de ocupações, pelo código CBO.
 */
public interface DimensaoCboService extends DimensaoDinamicaService {

	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;

	/**
	 * Needs no ETL context, unlike lookupOrInsert.
	 */
	Long lookup(String nuCbo) throws ETLException;

	PageDTO<DimensaoSearchDto> loadPage(String query, int pageIndex, int pageLength, List<String> filters);
}
