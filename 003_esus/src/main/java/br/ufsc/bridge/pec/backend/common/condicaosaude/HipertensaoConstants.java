package br.ufsc.bridge.pec.backend.common.condicaosaude;

import java.util.Set;

/**
 * Códigos CIAP 2 e CID 10 (sem ponto, como em tb_fat_problema_condicao) de hipertensão arterial.
 */
public final class HipertensaoConstants {

	public static final Set<String> HIPERTENSAO_CIAP = Set.of("K86", "K87");

	/**
	 * The 6 categories give 66 codes. O10 also yields O100 to O109.
	 */
	public static final Set<String> HIPERTENSAO_CID = CidUtil.comSubcategorias("I10", "I11", "I12", "I13", "I15", "O10");

	private HipertensaoConstants() {
	}
}
