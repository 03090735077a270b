package br.gov.alnovex.report.common.api.painelquadrosfichas;

/**
 * As dimensões dinâmicas (carregadas dos dados) que um filtro de relatório pode listar.
 */
public enum DimensaoDinamicaEnum {
	CBO,
	POVO_COMUNIDADE_TRADICIONAL
}
