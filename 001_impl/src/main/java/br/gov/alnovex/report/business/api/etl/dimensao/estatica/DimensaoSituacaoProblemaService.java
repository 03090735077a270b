package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de situações de problema/condição (tb_dim_situacao_problema).
 */
public interface DimensaoSituacaoProblemaService extends DimensaoEstaticaLookupService {
}
