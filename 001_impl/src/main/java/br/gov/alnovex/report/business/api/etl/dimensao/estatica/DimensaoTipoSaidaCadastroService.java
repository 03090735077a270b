package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

/**
 * Dimensão estática de motivos de saída do cadastro (tb_dim_tipo_saida_cadastro).
 */
public interface DimensaoTipoSaidaCadastroService extends DimensaoEstaticaLookupService, DimensaoEstaticaLoadPageService {

	/**
	 * Chaves (co_seq_dim_tipo_saida_cadastro) das linhas fixas de tb_dim_tipo_saida_cadastro.
	 */
	Long MOTIVO_SAIDA_OBITO = 1L;

	/**
	 * This is also a fixed row key, so both values must keep matching the stored rows of
	 * tb_dim_tipo_saida_cadastro.
	 */
	Long MOTIVO_SAIDA_MUDANCA_TERRITORIO = 2L;
}
