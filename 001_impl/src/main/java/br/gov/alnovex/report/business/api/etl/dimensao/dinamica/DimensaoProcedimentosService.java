/*
 * Procedure dimension: ETL steps turn a procedure code into its key through the run's context, and
 * report filters page through rows chosen by a selector into procedure search DTOs.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.common.api.relatorios.DimensaoProcedimentosSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.DimensaoProcedimentoSearchDTO;

import com.obdelix.seriet10.common.types.PageDTO;

/**
 * Dimensão de procedimentos, pelo código do procedimento.
 */
public interface DimensaoProcedimentosService extends DimensaoDinamicaService {

	/**
	 * The code is a String; reset and normalize are inherited.
	 */
	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;

	PageDTO<DimensaoProcedimentoSearchDTO> loadPage(DimensaoProcedimentosSearchDTOSeletor seletor, int pageIndex, int pageLength);
}
