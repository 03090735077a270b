package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de condutas da atenção domiciliar (tb_dim_conduta_ad).
 */
public interface DimensaoCondutaAdService extends DimensaoEstaticaLookupService {
}
