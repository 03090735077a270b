package br.ufsc.bridge.pec.backend.integration.model.territorio;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Os documentos atuais e anteriores de um cidadão e se ele é o resultado de uma unificação: os
 * núcleos que apontam para ele passam ao documento que vale agora.
 */
@Getter
@AllArgsConstructor
public class SwapNucleoFamiliarDto {

	private final String cpf;
	private final String cns;
	private final String oldCpf;
	private final String oldCns;
	/**
	 * Primitive and always set; the four documents are plain strings.
	 */
	private final boolean cidadaoUnificado;
}
