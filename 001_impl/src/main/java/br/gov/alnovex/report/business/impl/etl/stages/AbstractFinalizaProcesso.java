package br.gov.alnovex.report.business.impl.etl.stages;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.alnovex.report.business.impl.etl.service.DadoRelProcessamentoService;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.sql.query.SQLUpdateWrapper;

import com.querydsl.core.types.dsl.DateTimePath;

import java.sql.Timestamp;

import javax.inject.Inject;

/**
 * Fim de uma parte do ETL: grava a data de conclusão da parte na linha desta execução em
 * tb_dado_rel_processamento, que libera os relatórios dessa parte (assertLock*).
 */
public abstract class AbstractFinalizaProcesso implements SingleProcessor {

	@Inject
	protected SQLContext sqlContext;

	@Inject
	private DadoRelProcessamentoService dadoRelProcessamentoService;

	/**
	 * Coluna da data de conclusão da parte.
	 */
	protected abstract DateTimePath<Timestamp> dataConclusao();

	/**
	 * Outras colunas da linha a gravar junto com a data.
	 */
	protected void complementa(SQLUpdateWrapper update) {
	}

	@Override
	public boolean process(ReportEtlChannelContext context) {
		// The updated row is the one at getSubMaxCoSeq, the row of this run. The conclusion time
		// is the JVM clock at this point.
		SQLUpdateWrapper update = sqlContext.update(tbDadoRelProcessamento)
				.set(dataConclusao(), new Timestamp(System.currentTimeMillis()))
				.where(tbDadoRelProcessamento.coSeqDadoRelProcessamento.eq(dadoRelProcessamentoService.getSubMaxCoSeq()));
		// Runs before execute, so the subclass columns go into the same UPDATE as the date.
		complementa(update);
		update.execute();
		// Always true, so the next stage still runs even when no row matched.
		return true;
	}
}
