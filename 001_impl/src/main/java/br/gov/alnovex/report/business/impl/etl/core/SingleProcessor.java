package br.gov.alnovex.report.business.impl.etl.core;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.common.api.processamento.Processor;

/**
 * A step done in one transaction; run again, in a new one, while process returns false.
 */
public interface SingleProcessor extends Processor {

	/**
	 * True ends the step.
	 */
	boolean process(ReportEtlChannelContext reportEtlChannelContext) throws ETLException;

	/**
	 * Seconds the transaction of one pass may take.
	 */
	default Integer transactionTimeout() {
		// 1200 seconds, that is 20 minutes.
		return 1200;
	}
}
