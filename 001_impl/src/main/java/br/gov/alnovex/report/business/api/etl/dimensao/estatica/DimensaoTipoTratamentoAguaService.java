package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tratamentos da água (tb_dim_tipo_tratamento_agua).
 */
public interface DimensaoTipoTratamentoAguaService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
