package br.gov.alnovex.report.relatoriofichas.analitico;

import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.relatoriofichas.BaseRelatorioFichasPresenter;
import br.ufsc.bridge.pec.backend.common.recursos.Resource;

/**
 * O que a tela do relatório analítico de produção pede ao presenter.
 */
public interface RelatorioFichasProducaoAnaliticoPresenter extends BaseRelatorioFichasPresenter {

	void goToSerieHistorica();

	/**
	 * The permission resource tied to the professional category choice.
	 */
	Resource pathPermissaoCategoriaProfissional();

	/**
	 * The form type whose production this screen reports.
	 */
	PainelFichasQuadroTypes painelQuadroSistema();
}
