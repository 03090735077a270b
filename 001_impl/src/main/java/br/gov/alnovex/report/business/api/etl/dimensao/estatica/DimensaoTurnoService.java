package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de turnos (tb_dim_turno).
 */
public interface DimensaoTurnoService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
