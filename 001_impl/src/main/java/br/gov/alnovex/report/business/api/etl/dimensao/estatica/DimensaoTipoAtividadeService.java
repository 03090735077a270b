package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de atividade coletiva (tb_dim_tipo_atividade).
 */
public interface DimensaoTipoAtividadeService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
