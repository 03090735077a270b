package br.gov.alnovex.report.common.api.painelquadrosfichas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * As opções de um filtro de lista fixa, cada uma com o rótulo e o valor que filtra. NULL_VALUE é o
 * valor da opção "Não informado": a resposta vazia.
 */
public class Options<T> {

	/**
	 * The answer left blank, kept apart from Sim (1) and Não (0).
	 */
	public static final Integer NULL_VALUE = -1;

	public static final Options<Integer> SIM_NAO = Options.<Integer>builder().add("Sim", 1).add("Não", 0).build();

	public static final Options<Integer> SIM_NAO_NAOINFORMADO = Options.<Integer>builder().add("Sim", 1).add("Não", 0)
			.add("Não informado", NULL_VALUE).build();

	@Getter
	private final List<Option<T>> options;

	private Options(List<Option<T>> options) {
		// The builder's list is wrapped, not copied, so adding to the same builder after build
		// still changes these options.
		this.options = Collections.unmodifiableList(options);
	}

	public static <T> Builder<T> builder() {
		return new Builder<>();
	}

	/**
	 * O rótulo da opção de valor dado; null se nenhuma tem esse valor.
	 */
	public String getLabel(Object valor) {
		// Objects.equals needs the same type: a Long 1 does not find the Integer option 1. With
		// duplicate values, the first one added wins.
		return options.stream().filter(option -> Objects.equals(option.getValue(), valor)).map(Option::getLabel).findFirst().orElse(null);
	}

	@Getter
	@AllArgsConstructor
	public static class Option<T> {
		private final String label;
		private final T value;
	}

	public static class Builder<T> {

		private final List<Option<T>> options = new ArrayList<>();

		public Builder<T> add(String label, T value) {
			options.add(new Option<>(label, value));
			return this;
		}

		public Options<T> build() {
			return new Options<>(options);
		}
	}
}
