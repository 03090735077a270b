package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de orientações sexuais (tb_dim_tipo_orientacao_sexual).
 */
public interface DimensaoTipoOrientacaoSexual extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
