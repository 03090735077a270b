package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de condições de peso (tb_dim_tipo_condicao_peso).
 */
public interface DimensaoTipoCondicaoPeso extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
