package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de modalidades da atenção domiciliar (tb_dim_modalidade_ad).
 */
public interface DimensaoModalidadeADService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
