package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de posse da terra (tb_dim_tipo_posse_terra).
 */
public interface DimensaoTipoPosseTerraService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
