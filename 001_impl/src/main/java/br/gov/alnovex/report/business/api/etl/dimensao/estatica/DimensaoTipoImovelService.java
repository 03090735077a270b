package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de imóvel (tb_dim_tipo_imovel).
 */
public interface DimensaoTipoImovelService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
