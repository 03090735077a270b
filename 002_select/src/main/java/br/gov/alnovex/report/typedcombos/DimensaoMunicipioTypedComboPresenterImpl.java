/*
 * Pages municipalities for a combo, passing the typed text together with the state and the
 * municipality code held in its fields.
 */
package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.common.api.relatorios.DimensaoMunicipioSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoMunicipioSearchDTOSelector;
import br.gov.braretro.presentation.api.widget.typedcombo.AbstractTypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import javax.inject.Inject;

import lombok.Setter;

/**
 * Municípios da dimensão, restritos à UF e ao município do acesso do usuário quando dados.
 */
public class DimensaoMunicipioTypedComboPresenterImpl extends AbstractTypedComboPresenter<DimensaoMunicipioSearchDTO> {

	@Inject
	private DimensaoMunicipioService dimensaoMunicipioService;

	/**
	 * Both restrictions come from setters and start as null; a null is handed to the service
	 * unchanged.
	 */
	@Setter
	private String unidadeFederacao;
	@Setter
	private String codigoIbge;

	@Override
	public PageDTO<DimensaoMunicipioSearchDTO> loadPage(String query, int pageIndex, int pageLength) {
		// A fresh selector on each call picks up the current field values, so a setter called
		// between loads changes the next page.
		DimensaoMunicipioSearchDTOSelector selector = new DimensaoMunicipioSearchDTOSelector();
		selector.setQuery(query);
		selector.setUnidadeFederacao(unidadeFederacao);
		selector.setCodigoIbge(codigoIbge);
		return dimensaoMunicipioService.loadPage(selector, pageIndex, pageLength);
	}
}
