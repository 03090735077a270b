package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de identidades de gênero (tb_dim_identidade_genero).
 */
public interface DimensaoIdentidadeGeneroService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
