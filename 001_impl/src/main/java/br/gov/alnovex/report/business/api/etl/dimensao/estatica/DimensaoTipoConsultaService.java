package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de tipos de consulta (tb_dim_tipo_consulta).
 */
public interface DimensaoTipoConsultaService extends DimensaoEstaticaLoadPageService {
}
