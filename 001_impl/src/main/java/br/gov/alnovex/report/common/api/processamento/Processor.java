package br.gov.alnovex.report.common.api.processamento;

/**
 * A step of the ETL flow; the kind of processor tells the flow how to run it.
 */
public interface Processor {
}
