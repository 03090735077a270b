/*
 * Street address of a place of stay, as a Lombok bean used by CadastroDomiciliarTransport. Every
 * field is text except the out-of-area flag.
 */
package br.gov.bradebex.esus.cds.transport.dto.common;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EnderecoLocalPermanenciaTransport {

	private String bairro;

	private String cep;

	private String codigoIbgeMunicipio;

	private String complemento;

	private String nomeLogradouro;

	private String numero;

	private String numeroDneUf;

	private String telefoneContato;

	private String telefoneResidencia;

	private String tipoLogradouroNumeroDne;

	private String pontoReferencia;

	private String microArea;

	private Boolean stForaArea;
}
