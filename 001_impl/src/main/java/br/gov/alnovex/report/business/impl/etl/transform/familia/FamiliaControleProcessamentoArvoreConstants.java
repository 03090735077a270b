package br.gov.alnovex.report.business.impl.etl.transform.familia;

/**
 * Estados de st_processo_familia (tb_fat_cad_domiciliar, tb_fat_cidadao): a carga grava
 * PREPARAR_REGISTROS, a preparação passa a CALCULAR_ARVORE e o cálculo das famílias a CALCULADO.
 */
public final class FamiliaControleProcessamentoArvoreConstants {

	/**
	 * Zero is the initial state here, while in st_processo_linha_tempo zero means calculated.
	 */
	public static final Integer PREPARAR_REGISTROS = 0;

	public static final Integer CALCULAR_ARVORE = 1;

	public static final Integer CALCULADO = 2;

	private FamiliaControleProcessamentoArvoreConstants() {
	}
}
