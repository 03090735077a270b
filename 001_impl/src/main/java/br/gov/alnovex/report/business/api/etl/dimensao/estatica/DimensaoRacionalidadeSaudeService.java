package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de racionalidades em saúde (tb_dim_racionalidade_saude).
 */
public interface DimensaoRacionalidadeSaudeService extends DimensaoEstaticaLoadPageService {
}
