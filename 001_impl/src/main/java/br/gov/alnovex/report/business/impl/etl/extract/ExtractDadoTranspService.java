package br.gov.alnovex.report.business.impl.etl.extract;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbRelatorioProcessamento.tbRelatorioProcessamento;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.bradebex.esus.sql.query.SQLContext;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Último passo da carga das fichas: as linhas de controle ainda pendentes de um tipo que nenhum
 * passo de carga trata ficam marcadas como processadas, para não ficarem pendentes para sempre.
 */
@Component
public class ExtractDadoTranspService implements SingleProcessor {

	@Inject
	private SQLContext sqlContext;

	@Inject
	private List<AbstractSetpExtractStarter> extratores;

	@Override
	public boolean process(ReportEtlChannelContext reportEtlChannelContext) throws ETLException {
		// The handled types come from every injected AbstractSetpExtractStarter. A new extraction
		// step drops out of this sweep without any change here.
		List<Long> tratados = extratores.stream().map(extrator -> extrator.tipoDadoTransp().getId()).collect(Collectors.toList());
		// Only rows still at status 0 with no processing date are touched. They get status 1 and
		// the current time, and rows already processed keep their date.
		sqlContext.update(tbRelatorioProcessamento)
				.set(tbRelatorioProcessamento.stProcessamento, 1)
				.set(tbRelatorioProcessamento.dtProcessamento, new Timestamp(System.currentTimeMillis()))
				.where(tbRelatorioProcessamento.stProcessamento.eq(0)
						.and(tbRelatorioProcessamento.dtProcessamento.isNull())
						.and(tbRelatorioProcessamento.tpDadoTransp.notIn(tratados)))
				.execute();
		return true;
	}
}
