package br.ufsc.bridge.pec.backend.integration.model.territorio;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma família do imóvel: o cidadão responsável (um dos cidadãos da lista), os seus membros e os
 * dados da família; resideDesde em milissegundos.
 */
@Getter
@Setter
public class FamiliaOldPecDto {

	private Long responsavelId;
	private Integer numeroMembros;
	private String numeroProntuarioFamiliar;
	private Long rendaFamiliarId;
	private Long resideDesde;
	private Boolean mudouSe;
	/**
	 * Starts as an empty list, so a family with no members reads as empty unless a setter replaces
	 * the list.
	 */
	private List<CidadaoTerritorioOldPecDto> cidadaos = new ArrayList<>();
}
