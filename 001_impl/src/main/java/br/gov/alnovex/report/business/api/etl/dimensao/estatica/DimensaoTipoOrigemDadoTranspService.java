package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de origens do dado transportado (tb_dim_tipo_origem_dado_transp).
 */
public interface DimensaoTipoOrigemDadoTranspService extends DimensaoEstaticaLookupService {
}
