package br.ufsc.bridge.pec.backend.integration.model.territorio;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * O cidadão cujos núcleos familiares se atualizam, a data da atualização e os seus documentos.
 */
@Getter
@AllArgsConstructor
public class ProcessNucleoFamiliarByCidadaoInput {

	private final Long cidadaoId;
	/**
	 * A mutable Date held by reference; all three values are fixed.
	 */
	private final Date dataUltimaAtualizacao;
	private final SwapNucleoFamiliarDto swapNucleoFamiliarDto;
}
