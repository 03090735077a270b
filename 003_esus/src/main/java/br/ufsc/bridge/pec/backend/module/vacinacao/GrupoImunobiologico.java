/*
 * Groups the tracked immunobiologicals, each constant holding one or more immunobiological codes
 * given to the varargs constructor and returned by getImunobiologicoIds.
 */
package br.ufsc.bridge.pec.backend.module.vacinacao;

/**
 * Imunobiológicos acompanhados, agrupados; os ids são os códigos do imunobiológico
 * (tb_dim_imunobiologico.nu_identificador).
 */
public enum GrupoImunobiologico {

	BCG(15L),
	HEPATITE_B(9L),
	PENTAVALENTE(42L),
	/**
	 * POLIOMIELITE and TRIPLICE_VIRAL are the only groups that hold two codes; every other group
	 * holds one.
	 */
	POLIOMIELITE(22L, 28L),
	ROTAVIRUS(17L),
	PNEUMOCOCICA(26L),
	MENINGOCOCICA_C(27L),
	FEBRE_AMARELA(5L),
	TRIPLICE_VIRAL(24L, 56L),
	DTP(46L),
	DT(25L),
	HPV(67L),
	INFLUENZA(33L),
	DTPA(57L);

	private final Long[] imunobiologicoIds;

	GrupoImunobiologico(Long... imunobiologicoIds) {
		this.imunobiologicoIds = imunobiologicoIds;
	}

	public Long[] getImunobiologicoIds() {
		return imunobiologicoIds;
	}
}
