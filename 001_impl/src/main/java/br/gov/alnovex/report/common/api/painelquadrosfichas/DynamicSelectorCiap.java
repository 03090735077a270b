package br.gov.alnovex.report.common.api.painelquadrosfichas;

import lombok.experimental.SuperBuilder;

/**
 * Filtro por CIAP, listado com o código formatado.
 */
@SuperBuilder
public class DynamicSelectorCiap extends DynamicSelectorDimenssaoDinamica<Long> {
}
