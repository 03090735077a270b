package br.ufsc.bridge.pec.backend.integration.model.territorio;

import br.ufsc.bridge.pec.model.transmissao.DadoTransp;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * O imóvel a inativar e o registro de transporte da sua última ficha domiciliar.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ImovelInativacaoDto {

	private Long imovelId;
	private DadoTransp dadoTransp;
}
