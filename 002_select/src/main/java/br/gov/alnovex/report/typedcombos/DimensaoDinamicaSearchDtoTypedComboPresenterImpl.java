/*
 * Pages the rows of a dynamic dimension for a filter combo, picking the occupation (CBO) service
 * or the traditional peoples and communities service from the dimension the selector reports. The
 * combo is typed Object, so each branch copies the service's items into a new list and wraps that
 * list in a new page.
 */
package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoPovoComunidadeTradicionalService;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DimensaoDinamicaEnum;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorDimenssaoDinamica;
import br.gov.alnovex.report.common.api.relatorios.DimensaoPovoComunidadeTradicionalSearchDTOSeletor;
import br.gov.braretro.presentation.api.widget.typedcombo.AbstractTypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * As linhas da dimensão dinâmica do filtro (ocupações ou povos e comunidades tradicionais) com o
 * texto digitado.
 */
public class DimensaoDinamicaSearchDtoTypedComboPresenterImpl extends AbstractTypedComboPresenter<Object> {

	@Inject
	private DimensaoCboService dimensaoCboService;

	@Inject
	private DimensaoPovoComunidadeTradicionalService dimensaoPovoComunidadeTradicionalService;

	private final DynamicSelectorDimenssaoDinamica<?> dynamicSelector;

	public DimensaoDinamicaSearchDtoTypedComboPresenterImpl(DynamicSelectorDimenssaoDinamica<?> dynamicSelector) {
		this.dynamicSelector = dynamicSelector;
	}

	@Override
	public PageDTO<Object> loadPage(String query, int pageIndex, int pageLength) {
		// Only CBO is tested; any other dimension value, null included, is sent to the traditional
		// communities service.
		if (dynamicSelector.getDynamicDimension() == DimensaoDinamicaEnum.CBO) {
			// The query and a null fourth argument go to the CBO service as they are; the new page
			// is built from the returned items alone.
			return new PageDTO<>(new ArrayList<>(dimensaoCboService.loadPage(query, pageIndex, pageLength, null).items));
		}
		DimensaoPovoComunidadeTradicionalSearchDTOSeletor seletor = new DimensaoPovoComunidadeTradicionalSearchDTOSeletor();
		seletor.setQuery(query);
		return new PageDTO<>(new ArrayList<>(dimensaoPovoComunidadeTradicionalService.loadPage(seletor, pageIndex, pageLength).items));
	}
}
