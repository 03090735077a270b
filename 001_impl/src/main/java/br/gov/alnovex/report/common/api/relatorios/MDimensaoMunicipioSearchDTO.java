/*
 * Declares typed MetaField handles for the four DimensaoMunicipioSearchDTO fields, reached through
 * the static meta instance.
 */
package br.gov.alnovex.report.common.api.relatorios;

import br.ufsc.bridge.metafy.MetaBean;
import br.ufsc.bridge.metafy.MetaField;

/**
 * Metamodel of DimensaoMunicipioSearchDTO: the property names Select binds the columns to.
 */
public class MDimensaoMunicipioSearchDTO extends MetaBean<DimensaoMunicipioSearchDTO> {

	public static final MDimensaoMunicipioSearchDTO meta = new MDimensaoMunicipioSearchDTO();

	public final MetaField<Long> id = createField(Long.class, "id");
	public final MetaField<String> nome = createField(String.class, "nome");
	public final MetaField<String> nomeEstado = createField(String.class, "nomeEstado");
	public final MetaField<String> siglaEstado = createField(String.class, "siglaEstado");

	/**
	 * super runs first, so MetaBean has the bean class before the field initializers call
	 * createField.
	 */
	public MDimensaoMunicipioSearchDTO() {
		super(DimensaoMunicipioSearchDTO.class);
	}
}
