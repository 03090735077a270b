package br.gov.alnovex.report.business.api.consolidado;

import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.RelatorioConsolidadoForm;
import br.gov.bradebex.esus.async.JobAlreadyStartedException;

/**
 * Relatório de situação do território (cadastros individuais e domiciliares consolidados mês a
 * mês), gerado em segundo plano, um por usuário: o fim chega como RelatoriosConsolidadosAsyncMessage
 * na chave, e o arquivo fica entre os arquivos temporários do usuário.
 */
public interface LoadRelatorioCadastroIndividualService {

	/**
	 * PDF do extrato: a situação no último mês do período.
	 */
	void getRelatorioCadastro(RelatorioConsolidadoForm form, RelatoriosConsolidadosAsyncKey key) throws JobAlreadyStartedException;

	/**
	 * PDF do histórico: a situação em cada mês do período.
	 */
	void getRelatorioCadastroHistorico(RelatorioConsolidadoForm form, RelatoriosConsolidadosAsyncKey key) throws JobAlreadyStartedException;

	/**
	 * CSV com uma coluna por mês, compactado em zip.
	 */
	void getRelatorioCadastroCsv(RelatorioConsolidadoForm form, RelatoriosConsolidadosAsyncKey key) throws JobAlreadyStartedException;
}
