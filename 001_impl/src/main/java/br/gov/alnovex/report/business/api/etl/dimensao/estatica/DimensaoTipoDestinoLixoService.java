package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de destinos do lixo (tb_dim_tipo_destino_lixo).
 */
public interface DimensaoTipoDestinoLixoService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
