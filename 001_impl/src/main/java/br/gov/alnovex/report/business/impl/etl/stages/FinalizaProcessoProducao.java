package br.gov.alnovex.report.business.impl.etl.stages;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFichas.tbFatFichas;

import br.gov.bradebex.esus.sql.ReportQueryDslSqlHelper;
import br.gov.bradebex.esus.sql.query.SQLUpdateWrapper;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.DateTimePath;

import java.sql.Timestamp;

import org.springframework.stereotype.Component;

/**
 * Fim da carga das fichas (relatórios de produção); grava também o período das fichas carregadas,
 * de onde as telas tiram o primeiro ano dos filtros (a chave "sem data" fica de fora).
 */
@Component
public class FinalizaProcessoProducao extends AbstractFinalizaProcesso {

	@Override
	protected DateTimePath<Timestamp> dataConclusao() {
		return tbDadoRelProcessamento.dtProcessamentoProducao;
	}

	@Override
	protected void complementa(SQLUpdateWrapper update) {
		// An aggregate with no GROUP BY always returns one row, so periodo is never null. Both
		// values are null when there are no fichas, or when every ficha carries the "no date" key.
		Tuple periodo = sqlContext.newQuery()
				.select(tbFatFichas.coDimTempo.min(), tbFatFichas.coDimTempo.max())
				.from(tbFatFichas)
				.where(tbFatFichas.coDimTempo.ne(ReportQueryDslSqlHelper.MAX_DATE_LONG))
				.fetchOne();
		update.set(tbDadoRelProcessamento.coDimTempoInicio, periodo.get(0, Long.class))
				.set(tbDadoRelProcessamento.coDimTempoFinal, periodo.get(1, Long.class));
	}
}
