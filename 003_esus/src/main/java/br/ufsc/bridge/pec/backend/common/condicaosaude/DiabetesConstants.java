package br.ufsc.bridge.pec.backend.common.condicaosaude;

import java.util.Set;

/**
 * Códigos CIAP 2 e CID 10 (sem ponto, como em tb_fat_problema_condicao) de diabetes.
 */
public final class DiabetesConstants {

	public static final Set<String> DIABETES_CIAP = Set.of("T89", "T90");

	/**
	 * The 5 categories give 55 codes, all without dots.
	 */
	public static final Set<String> DIABETES_CID = CidUtil.comSubcategorias("E10", "E11", "E12", "E13", "E14");

	private DiabetesConstants() {
	}
}
