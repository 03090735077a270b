/*
 * Declares Long and String MetaField handles for the id, nuIdentificador and descricao fields of
 * DimensaoDseiSearchDTO.
 */
package br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado;

import br.ufsc.bridge.metafy.MetaBean;
import br.ufsc.bridge.metafy.MetaField;

/**
 * Metamodel of DimensaoDseiSearchDTO: the property names Select binds the columns to.
 */
public class MDimensaoDseiSearchDTO extends MetaBean<DimensaoDseiSearchDTO> {

	public static final MDimensaoDseiSearchDTO meta = new MDimensaoDseiSearchDTO();

	public final MetaField<Long> id = createField(Long.class, "id");
	public final MetaField<String> nuIdentificador = createField(String.class, "nuIdentificador");
	public final MetaField<String> descricao = createField(String.class, "descricao");

	/**
	 * super registers the bean class first, and only then do the field initializers call
	 * createField.
	 */
	public MDimensaoDseiSearchDTO() {
		super(DimensaoDseiSearchDTO.class);
	}
}
