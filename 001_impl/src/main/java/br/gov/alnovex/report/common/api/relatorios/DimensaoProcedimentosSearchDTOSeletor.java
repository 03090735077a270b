package br.gov.alnovex.report.common.api.relatorios;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

/**
 * Busca de procedimentos por texto livre, prefixos e nível do código (2, 4, 6 ou 10 dígitos).
 */
@Getter
public class DimensaoProcedimentosSearchDTOSeletor {

	@Setter
	private String query;
	private Collection<String> likePrefixCode;
	/**
	 * Codes to include and to exclude; neither has a setter.
	 */
	private Collection<String> filtersIn;
	private Collection<String> filtersNotIn;
	private Integer sizeCode;
	/**
	 * Null orders by code; DESCRICAO is the only other choice.
	 */
	private Order orderType;

	/**
	 * Ordem da busca; sem ela, pelo código.
	 */
	public enum Order {
		DESCRICAO
	}
}
