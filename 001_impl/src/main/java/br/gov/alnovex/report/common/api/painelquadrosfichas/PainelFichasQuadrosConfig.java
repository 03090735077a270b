package br.gov.alnovex.report.common.api.painelquadrosfichas;

/**
 * O painel de relatório de um tipo de ficha; o título é o nome do tipo
 * (PainelFichasQuadroTypes.getName()).
 */
public interface PainelFichasQuadrosConfig {

	String getTitle();
}
