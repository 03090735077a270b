package br.ufsc.bridge.pec.backend.integration.model.territorio;

import br.ufsc.bridge.pec.model.transmissao.DadoTransp;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * O imóvel a inativar e o registro de transporte da sua última ficha domiciliar.
 */
@Getter
@AllArgsConstructor
public class ImovelInativacaoDto {

	private final Long imovelId;
	/**
	 * Held by reference; both values are fixed at construction.
	 */
	private final DadoTransp dadoTransp;
}
