/*
 * Declares one query that returns a page of DimensaoSearchDto rows from the static dimension the
 * dynamic selector picks.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorDimenssaoEstatica;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;

import com.obdelix.seriet10.common.types.PageDTO;

/**
 * Uma página da dimensão estática que o seletor indica.
 */
public interface LookupDimesoesEstaticasService {

	/**
	 * query filters by text, and pageIndex with pageLength chooses the slice.
	 */
	PageDTO<DimensaoSearchDto> loadPage(String query, int pageIndex, int pageLength, DynamicSelectorDimenssaoEstatica dynamicSelector);
}
