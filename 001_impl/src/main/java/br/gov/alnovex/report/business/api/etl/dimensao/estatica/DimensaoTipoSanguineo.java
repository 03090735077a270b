package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos sanguíneos (tb_dim_tipo_sanguineo).
 */
public interface DimensaoTipoSanguineo extends DimensaoEstaticaLookupService {
}
