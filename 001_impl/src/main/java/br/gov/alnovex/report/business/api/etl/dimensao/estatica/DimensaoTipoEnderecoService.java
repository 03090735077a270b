package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de endereço (tb_dim_tipo_endereco).
 */
public interface DimensaoTipoEnderecoService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
