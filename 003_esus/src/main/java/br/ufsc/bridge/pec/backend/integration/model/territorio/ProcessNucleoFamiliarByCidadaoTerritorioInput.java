package br.ufsc.bridge.pec.backend.integration.model.territorio;

import java.util.Date;

import lombok.Getter;

/**
 * A atualização dos núcleos de um cidadão com o território e a família da sua ficha individual.
 */
@Getter
public class ProcessNucleoFamiliarByCidadaoTerritorioInput extends ProcessNucleoFamiliarByCidadaoInput {

	private final TerritorioResponsavelProcessInput territorioResponsavelProcessInput;

	public ProcessNucleoFamiliarByCidadaoTerritorioInput(Long cidadaoId, Date dataUltimaAtualizacao, SwapNucleoFamiliarDto swapNucleoFamiliarDto,
			TerritorioResponsavelProcessInput territorioResponsavelProcessInput) {
		super(cidadaoId, dataUltimaAtualizacao, swapNucleoFamiliarDto);
		this.territorioResponsavelProcessInput = territorioResponsavelProcessInput;
	}
}
