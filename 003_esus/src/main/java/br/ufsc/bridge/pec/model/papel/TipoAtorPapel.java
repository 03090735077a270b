package br.ufsc.bridge.pec.model.papel;

/**
 * Kind of the role a user works under; LOTACAO: a professional bound to a health unit (and maybe a
 * team).
 */
public enum TipoAtorPapel {

	/**
	 * The only kind declared, so code that branches on it has no other case.
	 */
	LOTACAO
}
