package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

/**
 * Dimensão estática de tipos de logradouro, pelo código DNE (tb_dim_tipo_logradouro).
 */
public interface DimensaoTipoLogradouroService {

	/**
	 * Key of the tb_dim_tipo_logradouro row for a DNE code, which is given as a String.
	 */
	Long lookup(ReportEtlContext reportEtlContext, String codigo) throws ETLException;
}
