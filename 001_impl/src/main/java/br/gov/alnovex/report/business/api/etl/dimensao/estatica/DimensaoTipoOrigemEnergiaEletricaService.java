package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de origens da energia elétrica (tb_dim_tipo_origem_energia_eletrica).
 */
public interface DimensaoTipoOrigemEnergiaEletricaService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {
}
