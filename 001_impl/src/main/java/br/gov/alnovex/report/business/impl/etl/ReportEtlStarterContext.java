package br.gov.alnovex.report.business.impl.etl;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;

/**
 * Values the steps of a run hand on to later steps through the channel context.
 */
public enum ReportEtlStarterContext implements ReportEtlChannelContext.Key {

	/** DadosProcessamentoRelatorioDTO of the run, read before the run row is opened. */
	DADOS_PROCESSAMENTO_RELATORIO,
	/** Boolean: the old report data was wiped at the start of the run. */
	TRUNCATED,
	/** Boolean: citizen groups changed in this run. */
	DIM_CIDADAO_GRUPO_ATT,
	/** Timestamp of the newest citizen update loaded. */
	DATA_ULTIMA_ATT_CIDADAO,
	/** Timestamp of the last run that loaded citizens. */
	DT_ULTIMO_PROCESSAMENTO_ETL_CIDADAO
}
