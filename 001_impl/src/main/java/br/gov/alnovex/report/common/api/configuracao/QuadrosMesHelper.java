package br.gov.alnovex.report.common.api.configuracao;

/**
 * O fator de impressão de um painel é um orçamento de meses vezes grupos de informação: quanto
 * mais grupos escolhidos, menos meses cabem, e vice-versa.
 */
public final class QuadrosMesHelper {

	private QuadrosMesHelper() {
	}

	/**
	 * Meses de período que cabem com o número de grupos dado.
	 */
	public static Integer calcMeses(Integer fator, int numeroQuadros) {
		// Integer division truncates: a fator of 12 with 5 groups gives 2 months. A zero divisor
		// throws ArithmeticException.
		return fator / numeroQuadros;
	}

	/**
	 * Grupos de informação que cabem no número de meses dado.
	 */
	public static Integer calcQuadros(Integer fator, int numeroMeses) {
		return fator / numeroMeses;
	}
}
