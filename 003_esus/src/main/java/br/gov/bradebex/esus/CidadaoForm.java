package br.gov.bradebex.esus;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Os documentos de um cidadão cadastrado.
 */
@Getter
@AllArgsConstructor
public class CidadaoForm {

	/**
	 * Immutable once built: both fields are final and Lombok generates only getters.
	 */
	private final String cpf;
	private final String cns;
}
