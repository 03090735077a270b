/*
 * Moves every household record still marked CALCULAR_ARVORE to CALCULADO in one statement over the
 * whole table, with no page bounds.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULADO;
import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULAR_ARVORE;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.bradebex.esus.sql.query.SQLContext;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Cadastros domiciliares que o cálculo não tomou (os recusados) ficam CALCULADO.
 */
@Component
public class ProcessoFamiliaClearCadastroDomiciliarAfterProcessServiceImpl implements SingleProcessor {

	@Inject
	private SQLContext sqlContext;

	@Override
	public boolean process(ReportEtlChannelContext context) {
		// Because nothing limits this update to a page, it reaches any row at CALCULAR_ARVORE. If
		// it ran before the calculation, every queued household would be marked CALCULADO without
		// having been processed.
		sqlContext.update(tbFatCadDomiciliar)
				.set(tbFatCadDomiciliar.stProcessoFamilia, CALCULADO)
				.where(tbFatCadDomiciliar.stProcessoFamilia.eq(CALCULAR_ARVORE))
				.execute();
		return true;
	}
}
