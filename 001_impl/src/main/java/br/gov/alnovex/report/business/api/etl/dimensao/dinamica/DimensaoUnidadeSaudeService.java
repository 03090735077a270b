/*
 * Health unit dimension keyed by CNES: ETL steps map a CNES to its key through the run's context,
 * a context-free lookup serves other callers, and a selector pages rows.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.common.api.relatorios.DimensaoUnidadeSaudeSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoUnidadeSaudeSearchDTOSeletor;

import com.obdelix.seriet10.common.types.PageDTO;

/**
 * Dimensão de unidades de saúde, pelo CNES.
 */
public interface DimensaoUnidadeSaudeService extends DimensaoDinamicaService {

	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;

	/**
	 * Same CNES code as lookupOrInsert, but without an ETL context.
	 */
	Long lookup(String codigo) throws ETLException;

	PageDTO<DimensaoUnidadeSaudeSearchDTO> loadPage(DimensaoUnidadeSaudeSearchDTOSeletor seletor, int pageIndex, int pageLength);
}
