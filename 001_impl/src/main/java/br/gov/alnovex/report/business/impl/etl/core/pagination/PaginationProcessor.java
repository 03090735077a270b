package br.gov.alnovex.report.business.impl.etl.core.pagination;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.common.api.processamento.Processor;
import br.gov.bradebex.esus.util.MinMaxPagination;

/**
 * A step over an id range, cut into pages; each page is processed in its own transaction.
 */
public interface PaginationProcessor extends Processor {

	/**
	 * Called in its own transaction, once more before every new pass, so later passes see the
	 * current ids.
	 */
	MinMaxPagination pages(ReportEtlChannelContext reportEtlChannelContext) throws ETLException;

	/**
	 * Processes the ids from idMin to idMax, both included; false makes the step list its pages
	 * again and run them once more.
	 */
	boolean process(ReportEtlChannelContext reportEtlChannelContext, Long idMin, Long idMax) throws ETLException;
}
