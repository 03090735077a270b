package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

import java.util.Date;

/**
 * Dimensão estática de faixas etárias: o identificador é a idade em anos completos (tb_dim_faixa_etaria).
 */
public interface DimensaoFaixaEtariaService extends DimensaoEstaticaLoadPageService {

	/**
	 * A linha da idade em anos completos na data de referência; sem uma das datas, a linha "-".
	 */
	Long lookup(ReportEtlContext reportEtlContext, Date dataReferencia, Date dataNascimento) throws ETLException;
}
