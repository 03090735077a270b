package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de atendimento (tb_dim_tipo_atendimento).
 */
public interface DimensaoTipoAtendimentoService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
