package br.gov.alnovex.report.relatoriofichas.analitico;

import br.gov.alnovex.report.relatoriofichas.BaseRelatorioFichasView;

/**
 * A tela do relatório analítico de produção de um tipo de ficha.
 */
public interface RelatorioFichasProducaoAnaliticoView extends BaseRelatorioFichasView {
}
