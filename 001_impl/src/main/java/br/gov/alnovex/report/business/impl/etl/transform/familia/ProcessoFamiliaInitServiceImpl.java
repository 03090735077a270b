package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFamilia.tbFatFamilia;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.pagination.AbstractAuxTablePagedProcessor;

import org.springframework.stereotype.Component;

/**
 * Apaga os períodos de família dos cadastros domiciliares enfileirados: o cálculo só insere, então
 * os períodos antigos saem antes dele.
 */
@Component
public class ProcessoFamiliaInitServiceImpl extends AbstractAuxTablePagedProcessor {

	/**
	 * Deletes by household id. Every period of each household of the page goes, whatever its time
	 * range.
	 */
	@Override
	public boolean process(ReportEtlChannelContext context, Long idMin, Long idMax) {
		sqlContext.delete(tbFatFamilia)
				.where(tbFatFamilia.coFatCadDomiciliar.in(valoresDaPagina(idMin, idMax)))
				.execute();
		return true;
	}
}
