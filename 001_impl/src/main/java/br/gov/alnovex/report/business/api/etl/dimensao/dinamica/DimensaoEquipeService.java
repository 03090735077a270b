/*
 * Team dimension keyed by INE: ETL steps map an INE to its key through the run's context, a
 * context-free lookup resolves an INE for other callers, and a selector pages team rows.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchSeletor;

import com.obdelix.seriet10.common.types.PageDTO;

/**
 * Dimensão de equipes, pelo INE.
 */
public interface DimensaoEquipeService extends DimensaoDinamicaService {

	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;

	Long lookup(String nuIne) throws ETLException;

	/**
	 * Takes a page number and a record limit and gives team-specific search DTOs.
	 */
	PageDTO<DimensaoEquipeSearchDTO> loadPage(DimensaoEquipeSearchSeletor seletor, int page, int maxRecords);
}
