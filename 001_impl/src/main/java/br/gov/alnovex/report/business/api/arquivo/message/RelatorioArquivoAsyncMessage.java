package br.gov.alnovex.report.business.api.arquivo.message;

import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioIdentificadorEnum;

import lombok.Value;

/**
 * Um arquivo do usuário, do relatório dado, mudou.
 */
@Value
public class RelatorioArquivoAsyncMessage {

	/**
	 * Carries only the user and the report, with no file id or content.
	 */
	Long idUsuario;
	ArquivoTemporarioIdentificadorEnum identificadorArquivo;
}
