package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorDimenssaoInFactDinamica;
import br.gov.braretro.presentation.api.widget.typedcombo.TypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Um filtro por um valor do próprio fato não tem lista de onde escolher: o valor é o texto
 * digitado.
 */
public class DimensaoInFactDinamicaSearchDtoTypedComboPresenterImpl implements TypedComboPresenter<String> {

	public DimensaoInFactDinamicaSearchDtoTypedComboPresenterImpl(DynamicSelectorDimenssaoInFactDinamica<?> dynamicSelector) {
	}

	@Override
	public PageDTO<String> loadPage(String query, int pageIndex, int pageLength) {
		// A blank or null query, or any page after the first, gives nothing. For example, "  42 "
		// gives ["42"] on page 0 and [] on page 1, so paging never repeats it.
		List<String> valores = StringUtils.isBlank(query) || pageIndex > 0 ? Collections.emptyList() : List.of(query.trim());
		return new PageDTO<>(valores);
	}
}
