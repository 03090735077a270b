/*
 * Moves every citizen record still at CALCULAR_ARVORE to CALCULADO in one statement over the whole
 * table, with no page bounds.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULADO;
import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULAR_ARVORE;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.bradebex.esus.sql.query.SQLContext;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Consolidados do FCI que nenhuma família alcançou no cálculo (órfãos) ficam CALCULADO.
 */
@Component
public class ProcessoFamiliaClearCidadaoAfterProcessServiceImpl implements SingleProcessor {

	@Inject
	private SQLContext sqlContext;

	@Override
	public boolean process(ReportEtlChannelContext context) {
		// With no page or time limit, this update must follow the family calculation. If it ran
		// earlier, queued citizens would be marked CALCULADO before their families were redone.
		sqlContext.update(tbFatCidadao)
				.set(tbFatCidadao.stProcessoFamilia, CALCULADO)
				.where(tbFatCidadao.stProcessoFamilia.eq(CALCULAR_ARVORE))
				.execute();
		return true;
	}
}
