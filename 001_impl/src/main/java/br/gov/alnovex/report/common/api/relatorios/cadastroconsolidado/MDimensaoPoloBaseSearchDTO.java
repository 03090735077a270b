/*
 * Typed MetaField handles for the id, nuIdentificador and descricao fields of
 * DimensaoPoloBaseSearchDTO, reached through meta.
 */
package br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado;

import br.ufsc.bridge.metafy.MetaBean;
import br.ufsc.bridge.metafy.MetaField;

/**
 * Metamodel of DimensaoPoloBaseSearchDTO: the property names Select binds the columns to.
 */
public class MDimensaoPoloBaseSearchDTO extends MetaBean<DimensaoPoloBaseSearchDTO> {

	public static final MDimensaoPoloBaseSearchDTO meta = new MDimensaoPoloBaseSearchDTO();

	/**
	 * Each string equals a DTO field name, so renaming a field means updating the string here.
	 */
	public final MetaField<Long> id = createField(Long.class, "id");
	public final MetaField<String> nuIdentificador = createField(String.class, "nuIdentificador");
	public final MetaField<String> descricao = createField(String.class, "descricao");

	public MDimensaoPoloBaseSearchDTO() {
		super(DimensaoPoloBaseSearchDTO.class);
	}
}
