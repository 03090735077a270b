/*
 * Address of a household in an aldeia, as a Lombok bean with aldeia id, municipality code and
 * number.
 */
package br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EnderecoAldeadoTransport {

	private Long aldeia;

	private String codigoIbgeMunicipio;

	private String numero;
}
