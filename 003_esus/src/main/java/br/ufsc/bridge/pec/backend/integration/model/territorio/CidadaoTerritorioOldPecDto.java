package br.ufsc.bridge.pec.backend.integration.model.territorio;

import lombok.Getter;
import lombok.Setter;

/**
 * Um membro de uma família do imóvel: o cidadão, se mudou-se e se tem óbito registrado.
 */
@Getter
@Setter
public class CidadaoTerritorioOldPecDto {

	private Long id;
	/**
	 * Boxed flags; either may be null.
	 */
	private Boolean mudouSe;
	private Boolean registroObito;
}
