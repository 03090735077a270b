package br.gov.alnovex.report.common.api.painelquadrosfichas;

/**
 * Chave de um filtro que a tela não mostra, posto pelo próprio relatório; o nome é o rótulo.
 */
public class DynamicSelectorDummy extends DynamicSelector<Object> {

	/**
	 * Built from the name alone, not through the builder the other selectors use.
	 */
	public DynamicSelectorDummy(String name) {
		super(name);
	}
}
