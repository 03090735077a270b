/*
 * Typed MetaField handles for the three DimensaoSearchDto fields, reached through the static meta
 * instance.
 */
package br.gov.alnovex.report.common.api.relatorios;

import br.ufsc.bridge.metafy.MetaBean;
import br.ufsc.bridge.metafy.MetaField;

/**
 * Metamodel of DimensaoSearchDto: the property names Select binds the columns to.
 */
public class MDimensaoSearchDto extends MetaBean<DimensaoSearchDto> {

	public static final MDimensaoSearchDto meta = new MDimensaoSearchDto();

	/**
	 * The generic parameters match the DTO field types: a Long id and String descricao and
	 * nuIdentificador.
	 */
	public final MetaField<Long> id = createField(Long.class, "id");
	public final MetaField<String> descricao = createField(String.class, "descricao");
	public final MetaField<String> nuIdentificador = createField(String.class, "nuIdentificador");

	public MDimensaoSearchDto() {
		super(DimensaoSearchDto.class);
	}
}
