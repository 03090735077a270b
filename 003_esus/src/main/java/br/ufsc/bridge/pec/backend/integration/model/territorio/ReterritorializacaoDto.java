package br.ufsc.bridge.pec.backend.integration.model.territorio;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Imóveis que passam para a equipe (CNES e INE) e a microárea de destino.
 */
@Getter
@Setter
public class ReterritorializacaoDto {

	private List<Long> imoveisIds;
	private String cnes;
	private String ine;
	private String microarea;
	/**
	 * Boxed, so it may be null beside true and false.
	 */
	private Boolean stForaArea;
}
