/*
 * Keeps one shared instance of the metamodel. Each field registers a typed property name through
 * createField; only the bytes, type, validated flag and version are covered, not the origin or
 * uuid properties of the DTO.
 */
package br.gov.bradebex.esus.util.transport;

import br.ufsc.bridge.metafy.MetaBean;
import br.ufsc.bridge.metafy.MetaField;

/**
 * Metamodelo de TransportProcessorRequestDto: os nomes das propriedades a que Select liga as
 * colunas de tb_dado_transp.
 */
public class MTransportProcessorRequestDto extends MetaBean<TransportProcessorRequestDto> {

	public static final MTransportProcessorRequestDto meta = new MTransportProcessorRequestDto();

	/**
	 * The string given to createField must equal the DTO property name, so renaming a property
	 * without changing it here breaks the link.
	 */
	public final MetaField<byte[]> dadoSerializado = createField(byte[].class, "dadoSerializado");
	public final MetaField<Long> tipoDadoTransp = createField(Long.class, "tipoDadoTransp");
	public final MetaField<Boolean> validado = createField(Boolean.class, "validado");
	public final MetaField<String> version = createField(String.class, "version");

	public MTransportProcessorRequestDto() {
		super(TransportProcessorRequestDto.class);
	}
}
