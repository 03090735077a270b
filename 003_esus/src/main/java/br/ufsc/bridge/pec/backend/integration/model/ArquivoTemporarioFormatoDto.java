package br.ufsc.bridge.pec.backend.integration.model;

import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioFormatoEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * O conteúdo de um arquivo temporário com o seu formato, para baixá-lo de novo.
 */
@Getter
@AllArgsConstructor
public class ArquivoTemporarioFormatoDto {

	private final ArquivoTemporarioFormatoEnum formato;
	/**
	 * Held as given, not copied: later changes by the caller show through.
	 */
	private final byte[] arquivo;
}
