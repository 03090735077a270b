/*
 * Pages health units for a combo, sending the typed text with the municipality and unit codes held
 * in its fields, the same query shape as the team and professional combos.
 */
package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.common.api.relatorios.DimensaoUnidadeSaudeSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoUnidadeSaudeSearchDTOSeletor;
import br.gov.braretro.presentation.api.widget.typedcombo.AbstractTypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import javax.inject.Inject;

import lombok.Setter;

/**
 * Unidades de saúde da dimensão, restritas ao município e à unidade do acesso do usuário quando
 * dados.
 */
public class DimensaoUnidadeSaudeTypedComboPresenterImpl extends AbstractTypedComboPresenter<DimensaoUnidadeSaudeSearchDTO> {

	@Inject
	private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;

	/**
	 * Set through setters before loading; an unset code is null and passes to the service
	 * unchanged.
	 */
	@Setter
	private String codigoIbge;
	@Setter
	private String cnes;

	@Override
	public PageDTO<DimensaoUnidadeSaudeSearchDTO> loadPage(String query, int pageIndex, int pageLength) {
		// Built per call, so each page reflects the current codes.
		DimensaoUnidadeSaudeSearchDTOSeletor seletor = new DimensaoUnidadeSaudeSearchDTOSeletor();
		seletor.setQuery(query);
		seletor.setCodigoIbge(codigoIbge);
		seletor.setCnes(cnes);
		return dimensaoUnidadeSaudeService.loadPage(seletor, pageIndex, pageLength);
	}
}
