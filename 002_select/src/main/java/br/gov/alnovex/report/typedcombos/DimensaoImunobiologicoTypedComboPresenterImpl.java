/*
 * Pages immunobiologicals for a filter combo: each call wraps the typed text in a new search
 * selector and asks the injected service for the requested page.
 */
package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoImunobiologicoService;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorImunobiologico;
import br.gov.alnovex.report.common.api.relatorios.DimensaoImunobiologicoSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.DimensaoImunobiologicoSearchDTO;
import br.gov.braretro.presentation.api.widget.typedcombo.AbstractTypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import javax.inject.Inject;

/**
 * Os imunobiológicos com o texto digitado, para o filtro de imunobiológico.
 */
public class DimensaoImunobiologicoTypedComboPresenterImpl extends AbstractTypedComboPresenter<DimensaoImunobiologicoSearchDTO> {

	/**
	 * Field-injected, so it is set only after construction and cannot be used inside the
	 * constructor.
	 */
	@Inject
	private DimensaoImunobiologicoService dimensaoImunobiologicoService;

	public DimensaoImunobiologicoTypedComboPresenterImpl(DynamicSelectorImunobiologico dynamicSelector) {
	}

	@Override
	public PageDTO<DimensaoImunobiologicoSearchDTO> loadPage(String query, int pageIndex, int pageLength) {
		// Only the query is set on the selector, so the service gets no filter beyond the typed
		// text and the paging window.
		DimensaoImunobiologicoSearchDTOSeletor seletor = new DimensaoImunobiologicoSearchDTOSeletor();
		seletor.setQuery(query);
		return dimensaoImunobiologicoService.loadPage(seletor, pageIndex, pageLength);
	}
}
