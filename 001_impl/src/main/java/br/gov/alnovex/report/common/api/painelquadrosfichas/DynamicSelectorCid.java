package br.gov.alnovex.report.common.api.painelquadrosfichas;

import lombok.experimental.SuperBuilder;

/**
 * Filtro por CID, listado com o código formatado.
 */
@SuperBuilder
public class DynamicSelectorCid extends DynamicSelectorDimenssaoDinamica<Long> {
}
