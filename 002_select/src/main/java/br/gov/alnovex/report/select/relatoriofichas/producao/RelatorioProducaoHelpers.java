package br.gov.alnovex.report.select.relatoriofichas.producao;

import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;

/**
 * O texto de ajuda das telas de relatório de produção de um tipo de ficha.
 */
public class RelatorioProducaoHelpers {

	public String getHelper(PainelFichasQuadroTypes type) {
		// type must not be null; its title opens the text, followed by a colon.
		return type.getTitle() + ": conta os registros processados no período, no lugar (município, unidade de saúde, equipe) e do profissional escolhidos.";
	}
}
