package br.gov.alnovex.report.common.api.painelquadrosfichas;

import java.time.temporal.ChronoUnit;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Filtro por um intervalo de valores numa unidade de tempo (a idade, por exemplo); cada valor
 * escolhido é um RangeValueUnit.
 */
@SuperBuilder
public class DynamicSelectorRangeValueUnit<T> extends DynamicSelector<T> {

	/**
	 * Each unit carries its ChronoUnit for date arithmetic and the word toString prints.
	 */
	public enum Unidade {
		DIAS(ChronoUnit.DAYS, "dias"), MESES(ChronoUnit.MONTHS, "meses"), ANOS(ChronoUnit.YEARS, "anos");

		@Getter
		private final ChronoUnit chronoUnit;
		private final String descricao;

		Unidade(ChronoUnit chronoUnit, String descricao) {
			this.chronoUnit = chronoUnit;
			this.descricao = descricao;
		}
	}

	/**
	 * De inicio a fim, ambos incluídos, na unidade dada.
	 */
	@Getter
	@AllArgsConstructor
	public static class RangeValueUnit<T> {
		private final T inicio;
		private final T fim;
		private final Unidade unidade;

		@Override
		public String toString() {
			// E.g. inicio 0, fim 5, ANOS prints "0 a 5 anos"; a null unidade throws here.
			return inicio + " a " + fim + " " + unidade.descricao;
		}
	}
}
