/*
 * CID-10 dimension: ETL steps turn a CID code into its key through the run's context, and filters
 * page through rows chosen by a CID selector.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.common.api.relatorios.DimensaoCidSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;

import com.obdelix.seriet10.common.types.PageDTO;

/**
 * Dimensão CID-10, pelo código CID.
 */
public interface DimensaoCidService extends DimensaoDinamicaService {

	/**
	 * Reset and normalize, inherited, make rows pending and complete them.
	 */
	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;

	PageDTO<DimensaoSearchDto> loadPage(DimensaoCidSearchDTOSeletor seletor, int pageIndex, int pageLength);
}
