package br.gov.alnovex.report.select.relatoriofichas.producao.seriehistorica;

import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.menus.RelatoriosMenuProducaoPath;
import br.gov.braretro.presenter.impl.BasePath;

/**
 * O caminho da tela da série histórica de produção de um tipo de ficha, no menu de produção.
 */
public class RelatorioFichaProducaoSerieHistoricaPath extends BasePath<RelatoriosMenuProducaoPath, Void> {

	private final PainelFichasQuadroTypes painelFichasQuadroTypes;

	public RelatorioFichaProducaoSerieHistoricaPath(RelatoriosMenuProducaoPath parent, PainelFichasQuadroTypes painelFichasQuadroTypes) {
		// Same scheme as the analytic path, with the prefix "serieHistorica-"; renaming an enum
		// constant changes the path.
		super(parent, "serieHistorica-" + painelFichasQuadroTypes.name());
		this.painelFichasQuadroTypes = painelFichasQuadroTypes;
	}

	public PainelFichasQuadroTypes getPainelFichasQuadroTypes() {
		return painelFichasQuadroTypes;
	}
}
