package br.gov.alnovex.report.relatoriofichas.seriehistorica;

import br.gov.alnovex.report.common.api.consolidado.TipoProducao;

/**
 * O que a tela da série histórica de produção pede ao presenter.
 */
public interface RelatorioFichasProducaoSerieHistoricaPresenter {

	void goToAnalirico();

	void changeValueTipoPeriodo(Integer meses);

	void notifyTipoProducao(TipoProducao tipoProducao);

	void downloadArquivo(Long idArquivo);
}
