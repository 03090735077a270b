package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

/**
 * Dimensão estática de origens da ficha CDS (tb_dim_cds_tipo_origem).
 */
public interface DimensaoTipoOrigemService {

	/**
	 * Key of the tb_dim_cds_tipo_origem row for the given origin code.
	 */
	Long lookup(ReportEtlContext reportEtlContext, Integer codigo) throws ETLException;
}
