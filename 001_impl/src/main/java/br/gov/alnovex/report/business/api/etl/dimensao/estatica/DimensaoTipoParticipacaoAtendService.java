package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de participação do cidadão no atendimento (tb_dim_tipo_participacao_atend).
 */
public interface DimensaoTipoParticipacaoAtendService extends DimensaoEstaticaLookupService {
}
