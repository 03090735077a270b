package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de países (tb_dim_pais).
 */
public interface DimensaoPaisService extends DimensaoEstaticaLookupService {
}
