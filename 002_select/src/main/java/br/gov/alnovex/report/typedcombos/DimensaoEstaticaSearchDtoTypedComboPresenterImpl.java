/*
 * Pages the values of a static dimension for one dynamic filter of the panel, handing the typed
 * text, the paging window and the selector straight to the lookup service.
 */
package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.LookupDimesoesEstaticasService;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorDimenssaoEstatica;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.braretro.presentation.api.widget.typedcombo.AbstractTypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import javax.inject.Inject;

/**
 * Valores da dimensão estática de um filtro dinâmico do painel.
 */
public class DimensaoEstaticaSearchDtoTypedComboPresenterImpl extends AbstractTypedComboPresenter<DimensaoSearchDto> {

	@Inject
	private LookupDimesoesEstaticasService lookupDimesoesEstaticasService;

	/**
	 * Fixed at construction and passed on every call, so the lookup service, not this class,
	 * decides which static dimension is read.
	 */
	private final DynamicSelectorDimenssaoEstatica dynamicSelector;

	public DimensaoEstaticaSearchDtoTypedComboPresenterImpl(DynamicSelectorDimenssaoEstatica dynamicSelector) {
		this.dynamicSelector = dynamicSelector;
	}

	@Override
	public PageDTO<DimensaoSearchDto> loadPage(String query, int pageIndex, int pageLength) {
		return lookupDimesoesEstaticasService.loadPage(query, pageIndex, pageLength, dynamicSelector);
	}
}
