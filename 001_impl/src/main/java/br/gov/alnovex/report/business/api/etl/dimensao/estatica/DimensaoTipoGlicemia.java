package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de glicemia (tb_dim_tipo_glicemia).
 */
public interface DimensaoTipoGlicemia extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
