package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de elegibilidade (tb_dim_tipo_elegibilidade).
 */
public interface DimensaoTipoElegibilidadeService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
