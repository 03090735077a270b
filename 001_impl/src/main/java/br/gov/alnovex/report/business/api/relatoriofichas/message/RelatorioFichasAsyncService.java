package br.gov.alnovex.report.business.api.relatoriofichas.message;

import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaDto;
import br.gov.alnovex.report.common.api.relatorios.ficha.RelatorioFichasDto;
import br.gov.bradebex.esus.async.JobAlreadyStartedException;

/**
 * Inicia a geração de um relatório de fichas em segundo plano, um por chave; o fim chega como
 * RelatorioFichasAsyncMessage na chave.
 */
public interface RelatorioFichasAsyncService {

	/**
	 * Throws JobAlreadyStartedException when a job is already registered under the key.
	 */
	void startAndRegisterJob(RelatorioFichasDto dto, RelatorioFichasAsyncKey key) throws JobAlreadyStartedException;

	/**
	 * The same, for the historical series report.
	 */
	void startAndRegisterJobSerieHistorica(RelatorioProducaoSerieHistoricaDto dto, RelatorioFichasAsyncKey key) throws JobAlreadyStartedException;
}
