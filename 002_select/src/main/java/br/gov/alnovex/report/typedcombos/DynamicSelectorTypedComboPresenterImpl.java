package br.gov.alnovex.report.typedcombos;

import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.braretro.presentation.api.widget.typedcombo.TypedComboPresenter;

import com.obdelix.seriet10.common.types.PageDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Os filtros dinâmicos do painel, para o usuário escolher os que quer usar: os de rótulo com o
 * texto digitado, na ordem do painel.
 */
public class DynamicSelectorTypedComboPresenterImpl implements TypedComboPresenter<DynamicSelector<?>> {

	private final List<DynamicSelector<?>> seletores;

	public DynamicSelectorTypedComboPresenterImpl(List<DynamicSelector<?>> seletores) {
		this.seletores = seletores;
	}

	@Override
	public PageDTO<DynamicSelector<?>> loadPage(String query, int pageIndex, int pageLength) {
		// A blank query keeps every selector, and a null label never matches. Page 2 of length 10
		// skips 20 matches; the long cast keeps that product from overflowing int. A negative
		// index or length throws.
		return new PageDTO<>(seletores.stream().filter(seletor -> StringUtils.isBlank(query) || StringUtils.containsIgnoreCase(seletor.getLabel(), query))
				.skip((long) pageIndex * pageLength).limit(pageLength).collect(Collectors.toList()));
	}
}
