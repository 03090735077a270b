package br.gov.alnovex.report.relatoriofichas.seriehistorica;

import br.gov.alnovex.report.relatoriofichas.BaseRelatorioFichasView;

/**
 * A tela da série histórica de produção de um tipo de ficha: a de fichas, mais o período.
 */
public interface RelatorioFichasProducaoSerieHistoricaView extends BaseRelatorioFichasView {

	/**
	 * The start month and year come before the end month and year, each as its own value.
	 */
	void setPeriodo(Integer mesInicial, Integer anoInicial, Integer mesFinal, Integer anoFinal);
}
