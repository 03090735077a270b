package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de locais de atendimento (tb_dim_local_atendimento).
 */
public interface DimensaoLocalAtendimentoService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
