package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de domicílio (tb_dim_tipo_domicilio).
 */
public interface DimensaoTipoDomicilioService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
