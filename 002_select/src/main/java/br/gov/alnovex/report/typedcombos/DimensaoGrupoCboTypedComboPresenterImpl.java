/*
 * Pages occupations (CBO) for the professional-category combo through the injected CBO service.
 */
package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.braretro.presentation.api.widget.typedcombo.AbstractTypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import javax.inject.Inject;

public class DimensaoGrupoCboTypedComboPresenterImpl extends AbstractTypedComboPresenter<DimensaoSearchDto> implements DimensaoGrupoCboTypedComboPresenter {

	@Inject
	private DimensaoCboService dimensaoCboService;

	@Override
	public PageDTO<DimensaoSearchDto> loadPage(String query, int pageIndex, int pageLength) {
		// Null goes as the fourth argument, the same call shape the dynamic-dimension combo uses
		// for CBO.
		return dimensaoCboService.loadPage(query, pageIndex, pageLength, null);
	}
}
