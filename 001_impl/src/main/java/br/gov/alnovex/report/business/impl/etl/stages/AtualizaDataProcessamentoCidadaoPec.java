package br.gov.alnovex.report.business.impl.etl.stages;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;

import br.gov.alnovex.report.business.impl.etl.ReportEtlStarterContext;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.alnovex.report.business.impl.etl.service.DadoRelProcessamentoService;
import br.gov.bradebex.esus.sql.query.SQLContext;

import java.sql.Timestamp;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Grava na linha desta execução a última atualização de cadastro de cidadão carregada, o limite de
 * onde a carga dos cadastros da próxima execução parte.
 */
@Component
public class AtualizaDataProcessamentoCidadaoPec implements SingleProcessor {

	@Inject
	private SQLContext sqlContext;

	@Inject
	private DadoRelProcessamentoService dadoRelProcessamentoService;

	@Override
	public boolean process(ReportEtlChannelContext context) {
		Timestamp dataUltimaAtualizacao = context.getValue(ReportEtlStarterContext.DATA_ULTIMA_ATT_CIDADAO, Timestamp.class);
		// Without citizen groups there is nothing loaded; the bound of the earlier runs stays.
		if (dataUltimaAtualizacao != null) {
			// This is the same row the finishing stages update, found through getSubMaxCoSeq.
			sqlContext.update(tbDadoRelProcessamento)
					.set(tbDadoRelProcessamento.dtAttCidadaoPecEtl, dataUltimaAtualizacao)
					.where(tbDadoRelProcessamento.coSeqDadoRelProcessamento.eq(dadoRelProcessamentoService.getSubMaxCoSeq()))
					.execute();
		}
		// Returns true even when nothing was written, so the chain goes on.
		return true;
	}
}
