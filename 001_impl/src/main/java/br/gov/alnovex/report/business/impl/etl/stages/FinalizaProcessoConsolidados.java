package br.gov.alnovex.report.business.impl.etl.stages;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;

import com.querydsl.core.types.dsl.DateTimePath;

import java.sql.Timestamp;

import org.springframework.stereotype.Component;

/**
 * Fim dos consolidados do FCI e das famílias do FCD (relatórios consolidados).
 */
@Component
public class FinalizaProcessoConsolidados extends AbstractFinalizaProcesso {

	@Override
	protected DateTimePath<Timestamp> dataConclusao() {
		// Only this column is written. The consolidated reports wait on it.
		return tbDadoRelProcessamento.dtProcessamentoConsolidados;
	}
}
