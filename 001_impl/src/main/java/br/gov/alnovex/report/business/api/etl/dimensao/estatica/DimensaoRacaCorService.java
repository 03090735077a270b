package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de raças/cores (tb_dim_raca_cor).
 */
public interface DimensaoRacaCorService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
