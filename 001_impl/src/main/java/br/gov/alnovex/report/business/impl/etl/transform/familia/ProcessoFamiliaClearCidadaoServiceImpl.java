/*
 * For the page of queue ids that valoresDaPagina returns for idMin and idMax, marks those citizen
 * records CALCULAR_ARVORE.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULAR_ARVORE;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.pagination.AbstractAuxTablePagedProcessor;

import org.springframework.stereotype.Component;

/**
 * Os consolidados do FCI enfileirados passam a CALCULAR_ARVORE: as famílias que os têm como
 * responsável serão refeitas.
 */
@Component
public class ProcessoFamiliaClearCidadaoServiceImpl extends AbstractAuxTablePagedProcessor {

	@Override
	public boolean process(ReportEtlChannelContext context, Long idMin, Long idMax) {
		// sqlContext is inherited from the paged base class. Ids that have no citizen row simply
		// update nothing.
		sqlContext.update(tbFatCidadao)
				.set(tbFatCidadao.stProcessoFamilia, CALCULAR_ARVORE)
				.where(tbFatCidadao.coSeqFatCidadao.in(valoresDaPagina(idMin, idMax)))
				.execute();
		return true;
	}
}
