package br.ufsc.bridge.pec.backend.integration.model.territorio;

import lombok.Getter;
import lombok.Setter;

/**
 * Responsável técnico de uma instituição de permanência.
 */
@Getter
@Setter
public class ResponsavelTecnicoOldPecDto {

	private String nome;
	/**
	 * Text; this class does not check its format.
	 */
	private String cns;
	private String cargo;
	private String contato;
}
