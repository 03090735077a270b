package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de estados civis (tb_dim_estado_civil).
 */
public interface DimensaoEstadoCivil extends DimensaoEstaticaLookupService {
}
