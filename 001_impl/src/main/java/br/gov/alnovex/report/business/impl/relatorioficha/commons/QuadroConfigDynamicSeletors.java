/*
 * Builds the "Filtros" table of a panel report. loadData turns each chosen dynamic filter of the
 * selector into a row holding its label and its values' descriptions joined by commas. getColunas
 * and getValores lay each row out as two columns in that order.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.commons;

import br.gov.alnovex.report.common.api.painelquadros.QuadroConfig;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * O quadro dos filtros dinâmicos escolhidos: cada filtro com os seus valores.
 */
@Component
public class QuadroConfigDynamicSeletors implements QuadroConfig<RelatorioFichaSeletor, Map.Entry<String, String>> {

	@Override
	public String getTitle() {
		return "Filtros";
	}

	@Override
	public Collection<Map.Entry<String, String>> loadData(RelatorioFichaSeletor selectors) {
		List<Map.Entry<String, String>> filtros = new ArrayList<>();
		for (Map.Entry<DynamicSelector<?>, List<?>> filtro : selectors.getDynamicSeletors().entrySet()) {
			DynamicSelector<?> seletor = filtro.getKey();
			// Each value is described by its own selector. A filter with an empty value list
			// yields an empty string.
			filtros.add(new SimpleEntry<>(seletor.getLabel(), filtro.getValue().stream().map(seletor::descricao).collect(Collectors.joining(", "))));
		}
		return filtros;
	}

	@Override
	public List<String> getColunas() {
		return Arrays.asList("Filtro", "Valores");
	}

	@Override
	public List<Object> getValores(Map.Entry<String, String> linha) {
		// Same order as getColunas: the label first, then the joined values.
		return Arrays.asList(linha.getKey(), linha.getValue());
	}
}
