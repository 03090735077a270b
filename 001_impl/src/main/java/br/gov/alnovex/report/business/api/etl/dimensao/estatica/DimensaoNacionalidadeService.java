package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de nacionalidades (tb_dim_nacionalidade).
 */
public interface DimensaoNacionalidadeService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
