/*
 * Immunobiological dimension keyed by a numeric code: ETL steps map a code to its key through the
 * run's context, and report filters page through rows with a selector.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.common.api.relatorios.DimensaoImunobiologicoSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.DimensaoImunobiologicoSearchDTO;

import com.obdelix.seriet10.common.types.PageDTO;

/**
 * Dimensão de imunobiológicos, pelo código do imunobiológico.
 */
public interface DimensaoImunobiologicoService extends DimensaoDinamicaService {

	/**
	 * The code is a Long, unlike the String codes taken by most dimensions here.
	 */
	Long lookupOrInsert(ReportEtlContext reportEtlContext, Long codigo) throws ETLException;

	PageDTO<DimensaoImunobiologicoSearchDTO> loadPage(DimensaoImunobiologicoSearchDTOSeletor seletor, int pageIndex, int pageLength);
}
