package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tempos de atendimento socioeducativo (tb_dim_tempo_socioeducativo).
 */
public interface DimensaoTempoSocioeducativo extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
