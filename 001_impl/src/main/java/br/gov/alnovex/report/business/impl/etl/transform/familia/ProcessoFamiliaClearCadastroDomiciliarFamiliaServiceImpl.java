/*
 * For the page of queue ids that valoresDaPagina returns for idMin and idMax, marks those
 * household records CALCULAR_ARVORE.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULAR_ARVORE;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.pagination.AbstractAuxTablePagedProcessor;

import org.springframework.stereotype.Component;

/**
 * Os cadastros domiciliares enfileirados passam a CALCULAR_ARVORE.
 */
@Component
public class ProcessoFamiliaClearCadastroDomiciliarFamiliaServiceImpl extends AbstractAuxTablePagedProcessor {

	@Override
	public boolean process(ReportEtlChannelContext context, Long idMin, Long idMax) {
		// sqlContext is inherited from the paged base class. A row that is already at
		// CALCULAR_ARVORE is rewritten with the same value, so repeating a page leaves the same
		// state.
		sqlContext.update(tbFatCadDomiciliar)
				.set(tbFatCadDomiciliar.stProcessoFamilia, CALCULAR_ARVORE)
				.where(tbFatCadDomiciliar.coSeqFatCadDomiciliar.in(valoresDaPagina(idMin, idMax)))
				.execute();
		return true;
	}
}
