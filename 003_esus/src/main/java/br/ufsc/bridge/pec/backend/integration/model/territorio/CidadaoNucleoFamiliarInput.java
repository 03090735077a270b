package br.ufsc.bridge.pec.backend.integration.model.territorio;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * O estado de um núcleo familiar a gravar (id nulo num núcleo novo).
 */
@Getter
@AllArgsConstructor
public class CidadaoNucleoFamiliarInput {

	private final Long id;
	private final Long cidadaoId;
	private final String cnes;
	private final String ine;
	private final Date dataAtualizacao;
	/**
	 * Boolean, like mudouSe, so null is a third value beside true and false.
	 */
	private final Boolean responsavelFamiliar;
	private final String cpfCnsResponsavelFamiliar;
	private final Long grauParentescoId;
	private final String profissionalCns;
	private final String nuCbo2002;
	private final Boolean mudouSe;
}
