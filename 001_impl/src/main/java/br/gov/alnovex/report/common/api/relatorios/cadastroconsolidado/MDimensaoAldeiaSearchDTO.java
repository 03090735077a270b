/*
 * Typed MetaField handles for the three DimensaoAldeiaSearchDTO fields, in declaration order,
 * reached through the static meta instance.
 */
package br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado;

import br.ufsc.bridge.metafy.MetaBean;
import br.ufsc.bridge.metafy.MetaField;

/**
 * Metamodel of DimensaoAldeiaSearchDTO: the property names Select binds the columns to.
 */
public class MDimensaoAldeiaSearchDTO extends MetaBean<DimensaoAldeiaSearchDTO> {

	public static final MDimensaoAldeiaSearchDTO meta = new MDimensaoAldeiaSearchDTO();

	/**
	 * Names equal the DTO field names, so a renamed field needs its string changed here as well.
	 */
	public final MetaField<Long> id = createField(Long.class, "id");
	public final MetaField<String> nuIdentificador = createField(String.class, "nuIdentificador");
	public final MetaField<String> descricao = createField(String.class, "descricao");

	public MDimensaoAldeiaSearchDTO() {
		super(DimensaoAldeiaSearchDTO.class);
	}
}
