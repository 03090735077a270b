package br.gov.alnovex.report.common.api.painelquadrosfichas;

import lombok.experimental.SuperBuilder;

/**
 * Filtro por imunobiológico, com a lista própria dessa dimensão.
 */
@SuperBuilder
public class DynamicSelectorImunobiologico extends DynamicSelector<Long> {
}
