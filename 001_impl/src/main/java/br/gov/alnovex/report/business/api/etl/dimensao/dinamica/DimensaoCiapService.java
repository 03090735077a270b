/*
 * CIAP dimension: ETL steps map a CIAP code to its key through the run's context, and the report
 * filters page through rows chosen by a selector.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.common.api.relatorios.DimensaoCiapSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;

import com.obdelix.seriet10.common.types.PageDTO;

/**
 * Dimensão CIAP, pelo código CIAP.
 */
public interface DimensaoCiapService extends DimensaoDinamicaService {

	/**
	 * The code is a String; reset and normalize come from the dynamic-dimension contract.
	 */
	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;

	PageDTO<DimensaoSearchDto> loadPage(DimensaoCiapSearchDTOSeletor seletor, int pageIndex, int pageLength);
}
