package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de cuidadores (tb_dim_cuidador).
 */
public interface DimensaoCuidadorService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
