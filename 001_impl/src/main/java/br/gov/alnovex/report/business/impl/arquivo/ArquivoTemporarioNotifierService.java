/*
 * Both methods build the RelatorioArquivoAsyncKey from the user id, so each reaches the same
 * AsyncJobManager registration for that user.
 */
package br.gov.alnovex.report.business.impl.arquivo;

import br.gov.alnovex.report.business.api.arquivo.message.RelatorioArquivoAsyncKey;
import br.gov.alnovex.report.business.api.arquivo.message.RelatorioArquivoAsyncMessage;
import br.gov.bradebex.esus.async.AsyncJobManager;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioIdentificadorEnum;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

/**
 * Avisa as telas de um usuário (RelatorioArquivoAsyncKey) que a lista de arquivos de um relatório
 * mudou.
 */
@Service
public class ArquivoTemporarioNotifierService {

	@Inject
	private AsyncJobManager jobManager;

	public void notifyUpdate(Long usuarioId, ArquivoTemporarioIdentificadorEnum identificador) {
		// The message repeats the user id and names the report whose file list changed.
		jobManager.notify(new RelatorioArquivoAsyncKey(usuarioId), new RelatorioArquivoAsyncMessage(usuarioId, identificador));
	}

	public void unregisterJob(Long usuarioId) {
		// LoadRelatorioCadastroIndividualServiceImpl calls this after its last notifyUpdate.
		jobManager.unregisterJob(new RelatorioArquivoAsyncKey(usuarioId));
	}
}
