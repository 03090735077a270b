/*
 * Dimension of traditional peoples and communities, keyed by a numeric code: ETL steps map a code
 * to its key through the run's context, and a selector pages rows into search DTOs of their own
 * type.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.common.api.relatorios.DimensaoPovoComunidadeTradicionalSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.DimensaoPovoComunidadeTradicionalSearchDTO;

import com.obdelix.seriet10.common.types.PageDTO;

/**
 * Dimensão de povos e comunidades tradicionais, pelo código do povo.
 */
public interface DimensaoPovoComunidadeTradicionalService extends DimensaoDinamicaService {

	/**
	 * The code is a Long; reset and normalize are inherited.
	 */
	Long lookupOrInsert(ReportEtlContext reportEtlContext, Long codigo) throws ETLException;

	PageDTO<DimensaoPovoComunidadeTradicionalSearchDTO> loadPage(DimensaoPovoComunidadeTradicionalSearchDTOSeletor seletor, int pageIndex, int pageLength);
}
