package br.gov.bradebex.esus.cds.common.api.enums.common;

/**
 * Os códigos CIAP que as fichas registram por conta própria e que a dimensão CIAP cria de início.
 * Nenhum deles é nomeado no código deste repositório, por isso a lista está vazia.
 */
public enum CiapDbEnum {
	/**
	 * No constants, so values() is empty and the constructor never runs.
	 */
	;

	private final String codigo;

	CiapDbEnum(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
