package br.gov.alnovex.report.consolidado.cadastro;

/**
 * O que a tela do relatório de situação do território pede ao presenter.
 */
public interface RelatorioConsolidadoPresenter {

	void changeValueTipoPeriodo(Integer meses);

	void downloadArquivo(Long idArquivo);
}
