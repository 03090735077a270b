package br.ufsc.bridge.pec.backend.integration.model.territorio;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lotação e data da ficha individual gerada para um membro do imóvel.
 */
@Getter
@AllArgsConstructor
public class CidadaoHeaderInput {

	private final String cnes;
	private final String ine;
	private final String cns;
	private final String codIbge;
	/**
	 * A mutable Date held by reference; changing it alters this input.
	 */
	private final Date dataColeta;
	private final String cbo2002;
}
