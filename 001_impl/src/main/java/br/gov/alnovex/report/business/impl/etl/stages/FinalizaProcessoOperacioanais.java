package br.gov.alnovex.report.business.impl.etl.stages;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;

import com.querydsl.core.types.dsl.DateTimePath;

import java.sql.Timestamp;

import org.springframework.stereotype.Component;

/**
 * Fim dos consolidados por cidadão, dos marts e dos fatos operacionais.
 */
@Component
public class FinalizaProcessoOperacioanais extends AbstractFinalizaProcesso {

	/**
	 * Operational stages record their completion in dtProcessamentoOperacionais. This keeps it
	 * apart from the production date.
	 */
	@Override
	protected DateTimePath<Timestamp> dataConclusao() {
		return tbDadoRelProcessamento.dtProcessamentoOperacionais;
	}
}
