package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tempos em situação de rua (tb_dim_tempo_morador_rua).
 */
public interface DimensaoTempoMoradorRuaService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
