package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de escolaridades (tb_dim_tipo_escolaridade).
 */
public interface DimensaoTipoEscolaridade extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
