package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de materiais de parede (tb_dim_tipo_material_parede).
 */
public interface DimensaoTipoMaterialParedeService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
