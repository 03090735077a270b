/*
 * Declares two synchronous loads of a panel's items and configuration by ficha type. It also
 * declares two report generations that return a Future at once and take the
 * RelatorioFichasAsyncKey on which the finished report is delivered.
 */
package br.gov.alnovex.report.business.api.relatoriofichas;

import br.gov.alnovex.report.business.api.relatoriofichas.message.RelatorioFichasAsyncKey;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadrosConfig;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadrosItensDTO;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaDto;
import br.gov.alnovex.report.common.api.relatorios.ficha.RelatorioFichasDto;

import java.util.concurrent.Future;

/**
 * Painéis de fichas e a geração dos seus relatórios, cujo resultado chega pela chave do pedido.
 */
public interface PainelFichasQuadroService {

	PainelFichasQuadrosItensDTO loadPainelQuadroRelatorioFichas(PainelFichasQuadroTypes type);

	PainelFichasQuadrosConfig loadPainelFichasQuadroConfig(PainelFichasQuadroTypes type);

	Future<Boolean> downloadReportAsync(RelatorioFichasDto relatorioFichasDto, RelatorioFichasAsyncKey key);

	/**
	 * Works like downloadReportAsync, but takes the historical-series DTO instead of the fichas
	 * DTO.
	 */
	Future<Boolean> downloadReportSerieHistoricaAsync(RelatorioProducaoSerieHistoricaDto dto, RelatorioFichasAsyncKey key);
}
