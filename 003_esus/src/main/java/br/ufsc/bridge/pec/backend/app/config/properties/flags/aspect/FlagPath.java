package br.ufsc.bridge.pec.backend.app.config.properties.flags.aspect;

/**
 * Funcionalidades ligadas ou desligadas pela configuração (report.flags.NOME, desligada por
 * padrão).
 */
public enum FlagPath {

	/**
	 * The constant's name is the configuration key suffix, so renaming it changes the key.
	 */
	BOAS_PRATICAS_ACOMP_PESSOAS
}
