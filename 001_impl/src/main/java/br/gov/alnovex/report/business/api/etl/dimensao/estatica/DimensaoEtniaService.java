package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de etnias (tb_dim_etnia).
 */
public interface DimensaoEtniaService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
