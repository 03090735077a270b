package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de aleitamento (tb_dim_aleitamento).
 */
public interface DimensaoAleitamentoService extends DimensaoEstaticaLoadPageService {
}
