package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de atendimento socioeducativo (tb_dim_tipo_socioeducativo).
 */
public interface DimensaoTipoSocioeducativo extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
