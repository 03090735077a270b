package br.gov.alnovex.report.common.api.processamento;

/**
 * State of one step of a run, kept per step name by the channel context.
 */
public class RelatorioProcessamentoState {
}
