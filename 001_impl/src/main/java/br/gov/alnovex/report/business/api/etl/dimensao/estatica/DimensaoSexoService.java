package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de sexos (tb_dim_sexo).
 */
public interface DimensaoSexoService extends DimensaoEstaticaLookupService {
}
