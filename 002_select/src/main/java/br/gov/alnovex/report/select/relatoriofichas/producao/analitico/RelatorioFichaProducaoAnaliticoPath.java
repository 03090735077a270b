package br.gov.alnovex.report.select.relatoriofichas.producao.analitico;

import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.menus.RelatoriosMenuProducaoPath;
import br.gov.braretro.presenter.impl.BasePath;

/**
 * O caminho da tela do relatório analítico de produção de um tipo de ficha, no menu de produção.
 */
public class RelatorioFichaProducaoAnaliticoPath extends BasePath<RelatoriosMenuProducaoPath, Void> {

	private final PainelFichasQuadroTypes painelFichasQuadroTypes;

	public RelatorioFichaProducaoAnaliticoPath(RelatoriosMenuProducaoPath parent, PainelFichasQuadroTypes painelFichasQuadroTypes) {
		// The segment carries the constant's name, for example "analitico-FOO", so each form type
		// gets its own path; a null type fails here.
		super(parent, "analitico-" + painelFichasQuadroTypes.name());
		this.painelFichasQuadroTypes = painelFichasQuadroTypes;
	}

	public PainelFichasQuadroTypes getPainelFichasQuadroTypes() {
		return painelFichasQuadroTypes;
	}
}
