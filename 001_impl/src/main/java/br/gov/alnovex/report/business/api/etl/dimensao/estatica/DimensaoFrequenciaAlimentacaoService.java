package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de frequências de alimentação (tb_dim_frequencia_alimentacao).
 */
public interface DimensaoFrequenciaAlimentacaoService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
