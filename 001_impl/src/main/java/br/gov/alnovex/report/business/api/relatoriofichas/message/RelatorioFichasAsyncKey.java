package br.gov.alnovex.report.business.api.relatoriofichas.message;

import lombok.Value;

/**
 * Chave do relatório de fichas em geração de um usuário (o id do usuário).
 */
@Value
public class RelatorioFichasAsyncKey {

	/**
	 * The user's id, so a user has at most one report of fichas under way.
	 */
	Long keyRelFicha;
}
