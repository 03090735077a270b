package br.gov.alnovex.report.business.api.etl;

public final class ETLConstants {

	/**
	 * Key of the "-" (não informado) row of every dimension; sequences start above it.
	 */
	public static final Long ID_DIM_NAO_INFORMADO = 0L;

	private ETLConstants() {
	}

	/**
	 * Kind of document of a tb_dim_cidadao_pec_grupo row (tp_identificacao).
	 */
	public enum TipoIdentificacao {
		/**
		 * These numbers are the stored tp_identificacao values. Reordering the constants is
		 * harmless; changing a number is not.
		 */
		CPF(1), CNS(2), UUID(3);

		private final Integer value;

		TipoIdentificacao(Integer value) {
			this.value = value;
		}

		public Integer getValue() {
			return value;
		}
	}
}
