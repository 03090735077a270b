package br.gov.alnovex.report.common.api.painelquadrosfichas;

import lombok.experimental.SuperBuilder;

/**
 * Filtro por procedimento, com a lista própria dessa dimensão.
 */
@SuperBuilder
public class DynamicSelectorProcedimento extends DynamicSelector<Long> {
}
