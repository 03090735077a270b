package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de situações de moradia (tb_dim_tipo_situacao_moradia).
 */
public interface DimensaoTipoSituacaoMoradiaService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
