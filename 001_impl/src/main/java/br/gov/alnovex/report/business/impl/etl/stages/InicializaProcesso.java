package br.gov.alnovex.report.business.impl.etl.stages;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;

import br.gov.alnovex.report.business.api.etl.ReportEtlDadosProcessamentoService;
import br.gov.alnovex.report.business.impl.etl.ReportEtlStarterContext;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.alnovex.report.business.impl.etl.service.DadoRelProcessamentoService;
import br.gov.alnovex.report.common.api.processamento.DadosProcessamentoRelatorioDTO;

import java.sql.Timestamp;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Abre a execução: guarda no contexto a situação da última linha de tb_dado_rel_processamento (com
 * a marca de reprocessamento total, se houver) e só então insere a linha desta execução, com a data
 * de início e as datas das partes vazias, que os relatórios leem como "em processamento".
 */
@Component
public class InicializaProcesso implements SingleProcessor {

	@Inject
	private ReportEtlDadosProcessamentoService reportEtlDadosProcessamentoService;

	@Inject
	private DadoRelProcessamentoService dadoRelProcessamentoService;

	@Override
	public boolean process(ReportEtlChannelContext context) {
		// This must run before the insert below. Once that insert runs, the latest row is this
		// run's own row, with its parts still empty.
		DadosProcessamentoRelatorioDTO dados = reportEtlDadosProcessamentoService.loadSituacao();
		// Later stages read the previous state from the context under this key, including the
		// total reprocessing mark.
		context.putValue(ReportEtlStarterContext.DADOS_PROCESSAMENTO_RELATORIO, dados);

		// The period of the data loaded so far stays readable while this run goes on.
		dadoRelProcessamentoService.createSqlInsertDadoRelProcessamento()
				.set(tbDadoRelProcessamento.dtProcessamentoInicio, new Timestamp(System.currentTimeMillis()))
				.set(tbDadoRelProcessamento.coDimTempoInicio, dados.getCoDimTempoInicio())
				.set(tbDadoRelProcessamento.coDimTempoFinal, dados.getCoDimTempoFinal())
				.execute();
		return true;
	}
}
