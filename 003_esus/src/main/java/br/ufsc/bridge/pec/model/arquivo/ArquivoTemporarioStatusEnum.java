package br.ufsc.bridge.pec.model.arquivo;

/**
 * PROCESSANDO enquanto o relatório é gerado; PRONTO com o arquivo; ERRO_VALIDACAO quando o pedido
 * foi recusado com uma mensagem ao usuário, ERRO quando a geração falhou.
 */
public enum ArquivoTemporarioStatusEnum {
	/**
	 * Stored by name in tp_status, so constants can be reordered but not renamed.
	 */
	PROCESSANDO, PRONTO, ERRO, ERRO_VALIDACAO
}
