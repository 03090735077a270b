package br.gov.bradebex.esus.util.transport;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma ficha de tb_dado_transp a converter: bytes serializados, tipo (tp_dado_transp), versão do
 * leiaute (nu_versao_dado_serializado), origem do dado e uuid do dado transportado.
 */
@Getter
@Setter
public class TransportProcessorRequestDto {

	/**
	 * The whole serialized struct, read with the binary protocol.
	 */
	private byte[] dadoSerializado;

	private Long tipoDadoTransp;

	/** Já validada: a validação dos campos obrigatórios é pulada. */
	private Boolean validado;

	/**
	 * Must equal the current layout version string, or the request is refused.
	 */
	private String version;

	private Long tpOrigemDadoTransp;

	private String uuidDadoTransp;
}
