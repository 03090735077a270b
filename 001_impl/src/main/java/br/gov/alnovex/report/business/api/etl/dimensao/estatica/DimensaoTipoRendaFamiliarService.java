package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de faixas de renda familiar (tb_dim_tipo_renda_familiar).
 */
public interface DimensaoTipoRendaFamiliarService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
