package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de estratégias de vacinação (tb_dim_estrategia_vacinacao).
 */
public interface DimensaoEstrategiaVacinacaoService extends DimensaoEstaticaLoadPageService {
}
