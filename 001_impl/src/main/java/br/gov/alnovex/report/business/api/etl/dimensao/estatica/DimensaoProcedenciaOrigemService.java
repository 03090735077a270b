package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de procedências (tb_dim_procedencia_origem).
 */
public interface DimensaoProcedenciaOrigemService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
