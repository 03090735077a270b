package br.gov.alnovex.report.business.impl.etl.transform.cidadao;

/**
 * Estados de tb_fat_cidadao.st_processo_linha_tempo: a carga inicial grava CALCULAR_ARVORE e o
 * cálculo da linha do tempo passa a CALCULADO (1 e 0, como st_processo_linha_tempo das fichas).
 */
public final class CidadaoControleProcessamentoArvoreConstants {

	/**
	 * Here pending is 1 and done is 0. The family states use 2 for done.
	 */
	public static final Integer CALCULAR_ARVORE = 1;

	public static final Integer CALCULADO = 0;

	private CidadaoControleProcessamentoArvoreConstants() {
	}
}
