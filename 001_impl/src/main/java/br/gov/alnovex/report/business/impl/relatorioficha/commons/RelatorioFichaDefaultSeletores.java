package br.gov.alnovex.report.business.impl.relatorioficha.commons;

import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorOptions;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorRangeValueUnit;
import br.gov.alnovex.report.common.api.painelquadrosfichas.Options;

/**
 * Filtros comuns aos painéis de fichas. Os valores de SEXO são os códigos de origem
 * (nu_identificador) de tb_dim_sexo; os de IDADE, intervalos de idade na data final do período.
 */
public final class RelatorioFichaDefaultSeletores {

	/**
	 * The values are nu_identificador codes of tbDimSexo, because the SEXO dimension is static and
	 * filters by code.
	 */
	public static final DynamicSelectorOptions<String> SEXO = DynamicSelectorOptions.<String>builder()
			.label("Sexo")
			.options(Options.<String>builder()
					.add("Masculino", "0")
					.add("Feminino", "1")
					.add("Indeterminado", "4")
					.build())
			.build();

	/**
	 * Ranges are read at the period's final date, with both ends included.
	 */
	public static final DynamicSelectorRangeValueUnit<Integer> IDADE = DynamicSelectorRangeValueUnit.<Integer>builder()
			.label("Idade")
			.build();

	private RelatorioFichaDefaultSeletores() {
	}
}
