package br.gov.alnovex.report.common.api.painelquadrosfichas;

import lombok.Getter;
import lombok.Setter;

/**
 * O que a tela de um painel de fichas mostra.
 */
@Getter
@Setter
public class PainelFichasQuadrosItensDTO {

	private String title;
}
