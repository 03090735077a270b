package br.ufsc.bridge.pec.backend.integration.model.territorio;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * O território (CNES, INE) e a família de um cidadão como a sua ficha individual os informa: se é
 * o responsável, o documento do responsável, o grau de parentesco, quem cadastrou e a mudança.
 */
@Getter
@AllArgsConstructor
public class TerritorioResponsavelProcessInput {

	private final Boolean stResponsavel;
	private final String cpfCnsResponsavel;
	private final String cnes;
	private final String ine;
	/**
	 * A Long, the same type getGrauParentescoById takes.
	 */
	private final Long grauParentescoResponsavel;
	private final String profissionalCns;
	private final String nuCbo2002;
	/**
	 * Boxed like stResponsavel, so null is possible beside true and false.
	 */
	private final Boolean mudouSe;
}
