package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de acesso ao domicílio (tb_dim_tipo_acesso_domicilio).
 */
public interface DimensaoTipoAcessoDomicilioService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
