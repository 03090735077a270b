package br.ufsc.bridge.pec.backend.integration.model.territorio;

import lombok.Getter;
import lombok.Setter;

/**
 * Instituição de permanência de um imóvel e o seu responsável técnico.
 */
@Getter
@Setter
public class InstituicaoPermanenciaOldPecDto {

	private String nomeInstituicaoPermanencia;
	private Boolean possuiOutrosProfissionaisVinculados;
	/**
	 * A nested object that stays null until set.
	 */
	private ResponsavelTecnicoOldPecDto responsavelTecnico;
}
