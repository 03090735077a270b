package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

/**
 * Dimensão estática (tabela fixa, lida pelo código de origem em nu_identificador) consultada pelo código.
 */
public interface DimensaoEstaticaLookupService {

	/**
	 * Chave da linha cujo nu_identificador é o código; sem código, a linha "-"; null quando o
	 * código não tem linha.
	 */
	Long lookup(ReportEtlContext reportEtlContext, Long identifier) throws ETLException;
}
