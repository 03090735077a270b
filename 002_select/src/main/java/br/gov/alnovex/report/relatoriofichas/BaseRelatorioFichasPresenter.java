package br.gov.alnovex.report.relatoriofichas;

import br.gov.alnovex.report.common.api.consolidado.TipoProducao;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;
import br.gov.braretro.presentation.api.widget.typedcombo.TypedComboPresenter;

/**
 * O que a tela de um relatório de fichas pede ao presenter.
 */
public interface BaseRelatorioFichasPresenter {

	/**
	 * Receives the switch between the team's production and the user's own, a choice the view
	 * parameters can show, lock or preset.
	 */
	void notifyTipoProducao(TipoProducao tipoProducao);

	void downloadArquivo(Long idArquivo);

	void printPdf(RelatorioFichaSeletor selectors);

	void printCsv(RelatorioFichaSeletor selectors);

	/**
	 * O combo dos valores de um filtro dinâmico do painel.
	 */
	TypedComboPresenter<?> getTypedComboPresenter(DynamicSelector<?> dynamicSelector);
}
