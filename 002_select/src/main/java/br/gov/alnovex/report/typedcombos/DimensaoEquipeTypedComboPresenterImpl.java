/*
 * Pages teams for a combo, sending the typed text with the municipality and unit codes held in the
 * presenter's fields.
 */
package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchSeletor;
import br.gov.braretro.presentation.api.widget.typedcombo.AbstractTypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import javax.inject.Inject;

import lombok.Setter;

/**
 * Equipes da dimensão, restritas ao município e à unidade do acesso do usuário quando dados.
 */
public class DimensaoEquipeTypedComboPresenterImpl extends AbstractTypedComboPresenter<DimensaoEquipeSearchDTO> {

	@Inject
	private DimensaoEquipeService dimensaoEquipeService;

	/**
	 * Set by the owner before paging; a setter left uncalled leaves null, which is passed to the
	 * service unchanged.
	 */
	@Setter
	private String codigoIbge;
	@Setter
	private String cnes;

	@Override
	public PageDTO<DimensaoEquipeSearchDTO> loadPage(String query, int pageIndex, int pageLength) {
		// Built anew on each call, so a code changed through a setter takes effect on the next
		// page load.
		DimensaoEquipeSearchSeletor seletor = new DimensaoEquipeSearchSeletor();
		seletor.setQuery(query);
		seletor.setCodigoIbge(codigoIbge);
		seletor.setCnes(cnes);
		return dimensaoEquipeService.loadPage(seletor, pageIndex, pageLength);
	}
}
