package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de ficha (tb_dim_tipo_ficha).
 */
public interface DimensaoTipoFichaService extends DimensaoEstaticaLookupService {
}
