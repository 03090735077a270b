package br.gov.alnovex.report.business.api.arquivo.message;

import lombok.Value;

/**
 * Chave das mensagens de mudança na lista de arquivos de um usuário.
 */
@Value
public class RelatorioArquivoAsyncKey {

	Long idUsuario;
}
