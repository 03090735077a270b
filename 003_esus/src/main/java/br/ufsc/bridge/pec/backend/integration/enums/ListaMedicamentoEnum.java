package br.ufsc.bridge.pec.backend.integration.enums;

import java.util.Arrays;

/**
 * Listas de medicamentos sob controle especial (substâncias entorpecentes, psicotrópicas,
 * retinoides...), pelo id da lista do princípio ativo. Enum de estilo Kotlin: a busca por id fica
 * no objeto companheiro.
 */
public enum ListaMedicamentoEnum {

	/**
	 * Ids run 1 to 11 in declaration order.
	 */
	A1(1L), A2(2L), A3(3L), B1(4L), B2(5L), C1(6L), C2(7L), C3(8L), C4(9L), C5(10L), ANTIMICROBIANO(11L);

	/**
	 * Call as ListaMedicamentoEnum.Companion.getById(id).
	 */
	public static final Companion Companion = new Companion();

	private final Long id;

	ListaMedicamentoEnum(Long id) {
		this.id = id;
	}

	public static final class Companion {

		private Companion() {
		}

		public ListaMedicamentoEnum getById(Long id) {
			// No match, a null id included, returns null instead of throwing.
			return Arrays.stream(values()).filter(e -> e.id.equals(id)).findFirst().orElse(null);
		}
	}
}
