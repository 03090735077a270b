package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de localização (tb_dim_tipo_localizacao).
 */
public interface DimensaoTipoLocalizacaoService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
