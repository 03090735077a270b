package br.gov.alnovex.report.relatoriofichas;

import br.gov.alnovex.report.common.api.consolidado.TipoProducao;

/**
 * O que a tela de um relatório de fichas pede ao presenter.
 */
public interface BaseRelatorioFichasPresenter {

	void notifyTipoProducao(TipoProducao tipoProducao);

	void downloadArquivo(Long idArquivo);
}
