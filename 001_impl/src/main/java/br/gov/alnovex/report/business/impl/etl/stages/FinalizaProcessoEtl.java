/*
 * Marks the whole run as finished. The base class writes dtProcessamentoConclusao on this run's
 * processing row, and complementa clears noEtapaInterrompida in the same update.
 */
package br.gov.alnovex.report.business.impl.etl.stages;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;

import br.gov.bradebex.esus.sql.query.SQLUpdateWrapper;

import com.querydsl.core.types.dsl.DateTimePath;

import java.sql.Timestamp;

import org.springframework.stereotype.Component;

/**
 * Última etapa: a execução terminou inteira, sem etapa interrompida.
 */
@Component
public class FinalizaProcessoEtl extends AbstractFinalizaProcesso {

	@Override
	protected DateTimePath<Timestamp> dataConclusao() {
		return tbDadoRelProcessamento.dtProcessamentoConclusao;
	}

	@Override
	protected void complementa(SQLUpdateWrapper update) {
		update.setNull(tbDadoRelProcessamento.noEtapaInterrompida);
	}
}
