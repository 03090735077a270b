/*
 * Professional dimension keyed by CNS: ETL steps map one CNS to its key through the run's context,
 * other callers resolve many CNS at once, and a selector pages rows.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.common.api.relatorios.DimensaoProfissionalSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoProfissionalSearchSeletor;

import com.obdelix.seriet10.common.types.PageDTO;

import java.util.List;

/**
 * Dimensão de profissionais, pelo CNS.
 */
public interface DimensaoProfissionalService extends DimensaoDinamicaService {

	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;

	/**
	 * Takes a list of CNS values and gives a list of keys, so several professionals are resolved
	 * in one call.
	 */
	List<Long> lookup(List<String> nuCns) throws ETLException;

	PageDTO<DimensaoProfissionalSearchDTO> loadPage(DimensaoProfissionalSearchSeletor seletor, int pageIndex, int pageLength);
}
