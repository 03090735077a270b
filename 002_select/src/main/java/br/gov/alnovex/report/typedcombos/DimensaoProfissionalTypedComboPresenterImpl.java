/*
 * Pages professionals for a combo, sending the typed text along with the municipality and unit
 * codes held in the presenter.
 */
package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProfissionalService;
import br.gov.alnovex.report.common.api.relatorios.DimensaoProfissionalSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoProfissionalSearchSeletor;
import br.gov.braretro.presentation.api.widget.typedcombo.AbstractTypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import javax.inject.Inject;

import lombok.Setter;

/**
 * Profissionais da dimensão, restritos ao município e à unidade do acesso do usuário quando
 * dados.
 */
public class DimensaoProfissionalTypedComboPresenterImpl extends AbstractTypedComboPresenter<DimensaoProfissionalSearchDTO> {

	@Inject
	private DimensaoProfissionalService dimensaoProfissionalService;

	/**
	 * Filled by the owner through setters; left unset it stays null and goes to the service as
	 * null.
	 */
	@Setter
	private String codigoIbge;
	@Setter
	private String cnes;

	@Override
	public PageDTO<DimensaoProfissionalSearchDTO> loadPage(String query, int pageIndex, int pageLength) {
		// Rebuilt on every load, so the codes in force at call time are the ones sent.
		DimensaoProfissionalSearchSeletor seletor = new DimensaoProfissionalSearchSeletor();
		seletor.setQuery(query);
		seletor.setCodigoIbge(codigoIbge);
		seletor.setCnes(cnes);
		return dimensaoProfissionalService.loadPage(seletor, pageIndex, pageLength);
	}
}
