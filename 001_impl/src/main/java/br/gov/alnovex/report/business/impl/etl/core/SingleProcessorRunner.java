/*
 * Bean that runs SingleProcessor steps through the inherited runner logic.
 */
package br.gov.alnovex.report.business.impl.etl.core;

import org.springframework.stereotype.Service;

@Service
public class SingleProcessorRunner extends AbstractSingleProcessorRunner<SingleProcessor> {
}
