package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de doses de imunobiológico (tb_dim_dose_imunobiologico).
 */
public interface DimensaoDoseImunobiologicoService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
