/*
 * Pages procedures for the procedure filter combo, wrapping the typed text in a new search
 * selector and asking the injected procedures service for the requested page.
 */
package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProcedimentosService;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorProcedimento;
import br.gov.alnovex.report.common.api.relatorios.DimensaoProcedimentosSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.DimensaoProcedimentoSearchDTO;
import br.gov.braretro.presentation.api.widget.typedcombo.AbstractTypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import javax.inject.Inject;

/**
 * Os procedimentos com o texto digitado, para o filtro de procedimento.
 */
public class DimensaoProcedimentoTypedComboPresenterImpl extends AbstractTypedComboPresenter<DimensaoProcedimentoSearchDTO> {

	/**
	 * Field-injected, so it is available only after construction.
	 */
	@Inject
	private DimensaoProcedimentosService dimensaoProcedimentosService;

	public DimensaoProcedimentoTypedComboPresenterImpl(DynamicSelectorProcedimento dynamicSelector) {
	}

	@Override
	public PageDTO<DimensaoProcedimentoSearchDTO> loadPage(String query, int pageIndex, int pageLength) {
		// Only the query is set, so the service gets no restriction beyond the typed text and the
		// paging window; a null or empty query is passed on as is.
		DimensaoProcedimentosSearchDTOSeletor seletor = new DimensaoProcedimentosSearchDTOSeletor();
		seletor.setQuery(query);
		return dimensaoProcedimentosService.loadPage(seletor, pageIndex, pageLength);
	}
}
