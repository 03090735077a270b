/*
 * Supplies the row filter and the id column for a step that fills a queue table. The selection
 * query has no select of its own, so the columns it yields are chosen where these two overrides
 * are used.
 */
package br.gov.alnovex.report.business.impl.etl.stages;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbRelatorioProcessamento.tbRelatorioProcessamento;

import br.gov.alnovex.report.business.impl.etl.core.pagination.AbstractAuxTableInsertProcessor;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.SQLQuery;

import org.springframework.stereotype.Component;

/**
 * Enfileira na tabela auxiliar as fichas marcadas para reprocessar (st_reprocessar = 1), que
 * RelatorioReProcessamentoSeletivo limpa e devolve à carga.
 */
@Component
public class PreparaRelatorioReProcessamentoSeletivo extends AbstractAuxTableInsertProcessor {

	@Override
	protected SQLQuery<?> insertSelectionQuery() {
		// Only rows whose flag is exactly 1 match. Rows with a null flag or any other value are
		// not queued.
		return sqlContext.subQuery()
				.from(tbRelatorioProcessamento)
				.where(tbRelatorioProcessamento.stReprocessar.eq(1));
	}

	/**
	 * The id must come from tb_relatorio_processamento, the only table in the selection query.
	 */
	@Override
	protected NumberPath<Long> getIdColumn() {
		return tbRelatorioProcessamento.coSeqRelatorioProcessamento;
	}
}
