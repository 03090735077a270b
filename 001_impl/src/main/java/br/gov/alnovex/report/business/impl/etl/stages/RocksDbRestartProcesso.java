package br.gov.alnovex.report.business.impl.etl.stages;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlCachContext;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Primeira etapa: esvazia o cache do ETL (a base das consultas de dimensão), para que a carga não
 * leia valores de uma execução anterior; a etapa de carga inicial das dimensões o preenche de novo.
 */
@Component
public class RocksDbRestartProcesso implements SingleProcessor {

	@Inject
	private ReportEtlCachContext reportEtlCachContext;

	@Override
	public boolean process(ReportEtlChannelContext context) {
		// Clearing after a load would discard that load's values. This stage must therefore
		// precede the initial dimension load that refills the cache.
		reportEtlCachContext.clear();
		return true;
	}
}
