/*
 * Typed MetaField handles for the id, nome and cnes fields of DimensaoUnidadeSaudeSearchDTO,
 * through one static meta instance.
 */
package br.gov.alnovex.report.common.api.relatorios;

import br.ufsc.bridge.metafy.MetaBean;
import br.ufsc.bridge.metafy.MetaField;

/**
 * Metamodel of DimensaoUnidadeSaudeSearchDTO: the property names Select binds the columns to.
 */
public class MDimensaoUnidadeSaudeSearchDTO extends MetaBean<DimensaoUnidadeSaudeSearchDTO> {

	public static final MDimensaoUnidadeSaudeSearchDTO meta = new MDimensaoUnidadeSaudeSearchDTO();

	/**
	 * Each name string repeats the DTO field name, so renaming that field requires changing the
	 * string.
	 */
	public final MetaField<Long> id = createField(Long.class, "id");
	public final MetaField<String> nome = createField(String.class, "nome");
	public final MetaField<String> cnes = createField(String.class, "cnes");

	public MDimensaoUnidadeSaudeSearchDTO() {
		super(DimensaoUnidadeSaudeSearchDTO.class);
	}
}
