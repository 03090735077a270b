package br.gov.alnovex.report.common.api.consolidado;

/**
 * Produção que um profissional lotado pede no relatório: a da sua equipe ou só a sua.
 */
public enum TipoProducao {

	MINHA_EQUIPE,
	MINHAS_PRODUCOES
}
