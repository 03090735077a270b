/*
 * Requests the series-history screen makes of its presenter: the fichas presenter's calls, with
 * printing taking the series-history selector, plus a switch to the analytic screen and a change
 * of period type.
 */
package br.gov.alnovex.report.relatoriofichas.seriehistorica;

import br.gov.alnovex.report.common.api.consolidado.TipoProducao;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaSeletor;
import br.gov.braretro.presentation.api.widget.typedcombo.TypedComboPresenter;

/**
 * O que a tela da série histórica de produção pede ao presenter.
 */
public interface RelatorioFichasProducaoSerieHistoricaPresenter {

	void goToAnalirico();

	void changeValueTipoPeriodo(Integer meses);

	void notifyTipoProducao(TipoProducao tipoProducao);

	void downloadArquivo(Long idArquivo);

	void printPdf(RelatorioProducaoSerieHistoricaSeletor selectors);

	void printCsv(RelatorioProducaoSerieHistoricaSeletor selectors);

	/**
	 * Returns the combo for one dynamic filter, as the fichas presenter does.
	 */
	TypedComboPresenter<?> getTypedComboPresenter(DynamicSelector<?> dynamicSelector);
}
