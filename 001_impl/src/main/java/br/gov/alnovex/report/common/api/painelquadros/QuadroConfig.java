package br.gov.alnovex.report.common.api.painelquadros;

import java.util.Collection;
import java.util.List;

/**
 * Um quadro (grupo de informação) de um relatório de painel: o título, as linhas que ele calcula
 * para o filtro S, e como cada linha D se imprime numa tabela (as colunas e as células).
 */
public interface QuadroConfig<S, D> {

	String getTitle();

	/**
	 * Each returned row becomes one table line, printed by getValores in the order of getColunas.
	 */
	Collection<D> loadData(S selectors);

	/**
	 * Os cabeçalhos das colunas, o da descrição primeiro.
	 */
	List<String> getColunas();

	/**
	 * As células de uma linha, na ordem das colunas.
	 */
	List<Object> getValores(D linha);
}
