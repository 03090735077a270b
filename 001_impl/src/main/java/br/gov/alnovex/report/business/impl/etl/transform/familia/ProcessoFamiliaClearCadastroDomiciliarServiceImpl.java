/*
 * Moves every household record at PREPARAR_REGISTROS to CALCULAR_ARVORE in one statement over the
 * whole table.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULAR_ARVORE;
import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.PREPARAR_REGISTROS;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.bradebex.esus.sql.query.SQLContext;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Os cadastros domiciliares novos (PREPARAR_REGISTROS) passam a CALCULAR_ARVORE.
 */
@Component
public class ProcessoFamiliaClearCadastroDomiciliarServiceImpl implements SingleProcessor {

	@Inject
	private SQLContext sqlContext;

	@Override
	public boolean process(ReportEtlChannelContext context) {
		// Only rows at PREPARAR_REGISTROS change, and afterwards none are left at that state. A
		// second run therefore changes nothing, and rows at CALCULADO or other states are not
		// affected.
		sqlContext.update(tbFatCadDomiciliar)
				.set(tbFatCadDomiciliar.stProcessoFamilia, CALCULAR_ARVORE)
				.where(tbFatCadDomiciliar.stProcessoFamilia.eq(PREPARAR_REGISTROS))
				.execute();
		return true;
	}
}
