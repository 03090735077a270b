package br.ufsc.bridge.pec.backend.common.condicaosaude;

import java.util.Set;

/**
 * Códigos CIAP 2 e CID 10 do cuidado da saúde da mulher: rastreamento dos cânceres do colo do útero
 * e de mama e planejamento reprodutivo.
 */
public final class SaudeMulherConstants {

	/**
	 * Immutable set: adding throws, and contains(null) throws NullPointerException.
	 */
	public static final Set<String> SAUDE_MULHER_CIAP = Set.of("W11", "W12", "W14", "X37", "X75", "X76", "X86");

	/**
	 * Some entries are three-character categories, and Set.contains is exact: a subcode like C500
	 * does not match C50.
	 */
	public static final Set<String> SAUDE_MULHER_CID = Set.of("Z014", "Z123", "Z124", "Z30", "C50", "C53", "N87", "R87");

	private SaudeMulherConstants() {
	}
}
