package br.gov.alnovex.report.common.api.painelquadrosfichas;

import br.gov.alnovex.report.common.api.painelquadros.QuadroConfig;

import java.util.Collection;
import java.util.List;

/**
 * O painel de relatório de um tipo de ficha; o título é o nome do tipo
 * (PainelFichasQuadroTypes.getName()). Lista os seus quadros, na ordem do relatório, e os filtros
 * que oferece.
 */
public interface PainelFichasQuadrosConfig {

	String getTitle();

	/**
	 * The implementation adds its quadro classes, in report order, to the collection it is given.
	 */
	void quadros(Collection<Class<? extends QuadroConfig<?, ?>>> quadros);

	/**
	 * Likewise adds the selectors the panel offers to the list it is given.
	 */
	void defineSelectors(List<DynamicSelector<?>> seletorDefinitions);
}
