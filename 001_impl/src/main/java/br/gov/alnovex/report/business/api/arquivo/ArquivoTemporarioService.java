package br.gov.alnovex.report.business.api.arquivo;

import br.ufsc.bridge.pec.backend.integration.model.ArquivoTemporarioFormatoDto;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporario;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioFormatoEnum;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioIdentificadorEnum;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioStatusEnum;

import java.util.List;

/**
 * Os arquivos de relatório gerados para cada usuário.
 */
public interface ArquivoTemporarioService {

	/**
	 * Creates the record before its content exists. updateArquivoTemporarioAndStatus later sets
	 * the bytes and the final status by the returned record's id.
	 */
	ArquivoTemporario saveArquivoTemporarioAsProcessando(Long usuarioId, ArquivoTemporarioIdentificadorEnum identificador,
			ArquivoTemporarioFormatoEnum formato);

	/**
	 * Bytes and status are set in one call, by id.
	 */
	void updateArquivoTemporarioAndStatus(Long id, byte[] arquivo, ArquivoTemporarioStatusEnum status);

	/**
	 * Sem arquivo (o pedido foi recusado antes de ele ser gravado) não há o que atualizar.
	 */
	void updateStatusArquivoTemporario(ArquivoTemporario arquivoTemporario, ArquivoTemporarioStatusEnum status);

	/**
	 * The id is the one returned by saveArquivoTemporarioAsProcessando.
	 */
	ArquivoTemporarioFormatoDto getArquivoTemporario(Long id);

	/**
	 * Os cinco arquivos mais recentes do usuário para o relatório dado, do mais novo ao mais antigo.
	 */
	List<ArquivoTemporario> getUltimosCincoArquivosTemporariosByUsuarioIdAndIdentificador(Long usuarioId, ArquivoTemporarioIdentificadorEnum identificador);
}
