package br.gov.alnovex.report.common.api.painelquadrosfichas;

import lombok.experimental.SuperBuilder;

/**
 * Filtro por um valor tirado do próprio fato (não de uma dimensão).
 */
@SuperBuilder
public class DynamicSelectorDimenssaoInFactDinamica<T> extends DynamicSelector<T> {
}
