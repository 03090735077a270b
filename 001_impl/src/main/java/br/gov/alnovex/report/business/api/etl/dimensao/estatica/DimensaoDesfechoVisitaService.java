package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de desfechos de visita domiciliar (tb_dim_desfecho_visita).
 */
public interface DimensaoDesfechoVisitaService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
