package br.gov.alnovex.report.business.impl.relatorioficha;

import br.gov.alnovex.report.common.api.painelquadros.QuadroConfig;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadrosConfig;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadrosItensDTO;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Os painéis de fichas: um bean PainelFichasQuadrosConfig por tipo, reconhecido pelo título, que é
 * o nome do tipo, e os beans dos quadros que ele lista. Um tipo sem painel não tem quadros nem
 * filtros.
 */
@Component
public class PainelFichasQuadroManager {

	@Inject
	private ObjectProvider<PainelFichasQuadrosConfig> configs;

	@Inject
	private ApplicationContext applicationContext;

	public PainelFichasQuadrosConfig loadPainelFichasQuadroConfig(PainelFichasQuadroTypes type) {
		// Matched by title against the type's name. If two panels share it, the first wins. Null
		// when none matches, which the methods below treat as a panel with no quadros or filters.
		return configs.stream().filter(config -> type.getName().equals(config.getTitle())).findFirst().orElse(null);
	}

	/**
	 * The quadros of the panel of the type, in its order, by class name.
	 */
	public Map<String, QuadroConfig<?, ?>> loadQuadros(PainelFichasQuadroTypes type) {
		List<Class<? extends QuadroConfig<?, ?>>> classes = new ArrayList<>();
		PainelFichasQuadrosConfig config = loadPainelFichasQuadroConfig(type);
		if (config != null) {
			// The panel fills the list it is given, and that list sets the order of the map.
			config.quadros(classes);
		}
		Map<String, QuadroConfig<?, ?>> quadros = new LinkedHashMap<>();
		for (Class<? extends QuadroConfig<?, ?>> classe : classes) {
			// Keyed by class name, so a class listed twice keeps its first position.
			quadros.put(classe.getName(), applicationContext.getBean(classe));
		}
		return quadros;
	}

	/**
	 * The panel for the screen; it opens with every quadro chosen.
	 */
	public PainelFichasQuadrosItensDTO loadPainelQuadroRelatorioFichas(PainelFichasQuadroTypes type) {
		PainelFichasQuadrosItensDTO itens = new PainelFichasQuadrosItensDTO();
		itens.setTitle(type.getName());
		List<DynamicSelector<?>> seletores = new LinkedList<>();
		PainelFichasQuadrosConfig config = loadPainelFichasQuadroConfig(type);
		if (config != null) {
			config.defineSelectors(seletores);
		}
		itens.setSeletorDefinitions(seletores);
		Map<String, String> titulos = new LinkedHashMap<>();
		// The keys, which are class names, are what the selector lists as chosen quadros.
		loadQuadros(type).forEach((classe, quadro) -> titulos.put(classe, quadro.getTitle()));
		itens.setQuadrosClassTitle(titulos);
		RelatorioFichaSeletor inicial = new RelatorioFichaSeletor();
		// A copy of the keys, so later changes to the selector's list leave titulos as it is.
		inicial.setQuadros(new ArrayList<>(titulos.keySet()));
		itens.setInitialValues(inicial);
		return itens;
	}
}
