package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de abastecimento de água (tb_dim_tipo_abastecimento_agua).
 */
public interface DimensaoTipoAbastecimentoAguaService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
