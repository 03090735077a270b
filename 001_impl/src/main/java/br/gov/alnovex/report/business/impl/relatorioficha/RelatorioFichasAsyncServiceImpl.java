/*
 * Registers a job under the key given with AsyncJobManager, then asks PainelFichasQuadroService to
 * produce either the panel report or the historical series report for that key.
 */
package br.gov.alnovex.report.business.impl.relatorioficha;

import br.gov.alnovex.report.business.api.relatoriofichas.PainelFichasQuadroService;
import br.gov.alnovex.report.business.api.relatoriofichas.message.RelatorioFichasAsyncKey;
import br.gov.alnovex.report.business.api.relatoriofichas.message.RelatorioFichasAsyncService;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaDto;
import br.gov.alnovex.report.common.api.relatorios.ficha.RelatorioFichasDto;
import br.gov.bradebex.esus.async.AsyncJobManager;
import br.gov.bradebex.esus.async.JobAlreadyStartedException;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

/**
 * Registra o relatório do usuário e o entrega ao serviço do painel, que o gera em segundo plano,
 * notifica a chave e a libera ao terminar.
 */
@Service
public class RelatorioFichasAsyncServiceImpl implements RelatorioFichasAsyncService {

	@Inject
	private AsyncJobManager jobManager;

	@Inject
	private PainelFichasQuadroService painelFichasQuadroService;

	@Override
	public void startAndRegisterJob(RelatorioFichasDto dto, RelatorioFichasAsyncKey key) throws JobAlreadyStartedException {
		// Registration comes first, so if registerJob throws JobAlreadyStartedException, no report
		// is requested for the key.
		jobManager.registerJob(key);
		painelFichasQuadroService.downloadReportAsync(dto, key);
	}

	@Override
	public void startAndRegisterJobSerieHistorica(RelatorioProducaoSerieHistoricaDto dto, RelatorioFichasAsyncKey key) throws JobAlreadyStartedException {
		// Follows the same order for the series report: a key that fails to register never reaches
		// downloadReportSerieHistoricaAsync.
		jobManager.registerJob(key);
		painelFichasQuadroService.downloadReportSerieHistoricaAsync(dto, key);
	}
}
