package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de escoamento sanitário (tb_dim_tipo_escoamento_sanitario).
 */
public interface DimensaoTipoEscoamentoSanitarioService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
