package br.gov.alnovex.report.business.impl.etl.stages;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.etl.ReportEtlStarterContext;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.alnovex.report.common.api.processamento.DadosProcessamentoRelatorioDTO;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Quando foi pedido o reprocessamento total (marca na última linha de tb_dado_rel_processamento),
 * trunca todas as tabelas do relatório; diz às etapas seguintes, por TRUNCATED, se a carga é total.
 */
@Component
public class ClearRelatorios implements SingleProcessor {

	@Inject
	private RelatorioTruncateTablesServiceImpl relatorioTruncateTablesService;

	@Override
	public boolean process(ReportEtlChannelContext context) throws ETLException {
		// The value is used without a null check, so it must have been put in the context before
		// this stage.
		DadosProcessamentoRelatorioDTO dados = context.getValue(ReportEtlStarterContext.DADOS_PROCESSAMENTO_RELATORIO,
				DadosProcessamentoRelatorioDTO.class);
		// Any non-null mark means a full reload, whatever its date.
		boolean truncar = dados.getDataMarcaProcessamento() != null;
		if (truncar) {
			relatorioTruncateTablesService.truncate();
		}
		// Always put, whether true or false, so later stages get a value in both cases.
		context.putValue(ReportEtlStarterContext.TRUNCATED, truncar);
		return true;
	}
}
