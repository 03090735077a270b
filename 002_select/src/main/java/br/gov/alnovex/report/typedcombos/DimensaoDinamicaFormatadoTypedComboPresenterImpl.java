/*
 * Pages CIAP or CID rows for a dynamic-dimension filter's combo, choosing the service by the
 * selector's runtime type. The selector is fixed at construction and only read in loadPage, while
 * both services come from field injection, so they must be in place before the first page is
 * requested.
 */
package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCiapService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCidService;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorCiap;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorDimenssaoDinamica;
import br.gov.alnovex.report.common.api.relatorios.DimensaoCiapSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoCidSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.braretro.presentation.api.widget.typedcombo.AbstractTypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import javax.inject.Inject;

/**
 * Os CIAPs ou os CIDs (conforme o filtro) com o texto digitado, cada um com o código e a descrição.
 */
public class DimensaoDinamicaFormatadoTypedComboPresenterImpl extends AbstractTypedComboPresenter<DimensaoSearchDto> {

	@Inject
	private DimensaoCiapService dimensaoCiapService;

	@Inject
	private DimensaoCidService dimensaoCidService;

	/**
	 * Only its class matters here; no property of it is read.
	 */
	private final DynamicSelectorDimenssaoDinamica<?> dynamicSelector;

	public DimensaoDinamicaFormatadoTypedComboPresenterImpl(DynamicSelectorDimenssaoDinamica<?> dynamicSelector) {
		this.dynamicSelector = dynamicSelector;
	}

	@Override
	public PageDTO<DimensaoSearchDto> loadPage(String query, int pageIndex, int pageLength) {
		// A DynamicSelectorCiap, or any subclass of it, goes to the CIAP service; every other
		// selector, null included, falls through to CID.
		if (dynamicSelector instanceof DynamicSelectorCiap) {
			DimensaoCiapSearchDTOSeletor seletor = new DimensaoCiapSearchDTOSeletor();
			seletor.setQuery(query);
			return dimensaoCiapService.loadPage(seletor, pageIndex, pageLength);
		}
		// A new selector on each call carries only the typed text, so earlier queries leave no
		// trace.
		DimensaoCidSearchDTOSeletor seletor = new DimensaoCidSearchDTOSeletor();
		seletor.setQuery(query);
		return dimensaoCidService.loadPage(seletor, pageIndex, pageLength);
	}
}
