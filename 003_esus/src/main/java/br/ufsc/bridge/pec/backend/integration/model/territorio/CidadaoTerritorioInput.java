package br.ufsc.bridge.pec.backend.integration.model.territorio;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * O que o território muda na ficha individual de um membro do imóvel: se é o responsável da
 * família, os documentos do responsável, mudança, óbito e microárea.
 */
@Getter
@AllArgsConstructor
public class CidadaoTerritorioInput {

	private final CidadaoHeaderInput header;
	private final Long cidadaoId;
	/**
	 * Primitive and always set. mudouSe and registroObito are boxed and may be null.
	 */
	private final boolean responsavel;
	private final String cpfResponsavel;
	private final String cnsResponsavel;
	private final Boolean mudouSe;
	private final Boolean registroObito;
	private final String microarea;
}
