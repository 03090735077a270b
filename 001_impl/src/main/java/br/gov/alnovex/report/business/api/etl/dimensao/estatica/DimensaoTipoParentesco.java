package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de relações de parentesco (tb_dim_tipo_parentesco).
 */
public interface DimensaoTipoParentesco extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
