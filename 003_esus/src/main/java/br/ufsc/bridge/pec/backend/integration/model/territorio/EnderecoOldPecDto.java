package br.ufsc.bridge.pec.backend.integration.model.territorio;

import lombok.Getter;
import lombok.Setter;

/**
 * Endereço de um imóvel; tipo de logradouro, UF e município pelos seus ids.
 */
@Getter
@Setter
public class EnderecoOldPecDto {

	private String cep;
	private String bairro;
	private Long tipoLogradouroId;
	private String logradouro;
	private String numero;
	/**
	 * A separate boxed flag beside numero; it may be null.
	 */
	private Boolean semNumero;
	private String complemento;
	private String pontoReferencia;
	private Long ufId;
	private Long municipioId;
}
