package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de situações no mercado de trabalho (tb_dim_situacao_trabalho).
 */
public interface DimensaoSituacaoTranalhoService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
