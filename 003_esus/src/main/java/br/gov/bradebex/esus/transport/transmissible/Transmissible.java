package br.gov.bradebex.esus.transport.transmissible;

import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;

/**
 * Um tipo de ficha que se transmite como registro de transporte.
 */
public interface Transmissible {

	/**
	 * The type written with every record of this kind of ficha in tb_dado_transp.
	 */
	TipoDadoTranspEnum getTipoDadoTransp();

	/** A ficha de uuid dado serializada em Thrift (TBinaryProtocol). */
	byte[] loadDadoSerializado(String uuid);

	void marcarEnviada(String uuid);
}
