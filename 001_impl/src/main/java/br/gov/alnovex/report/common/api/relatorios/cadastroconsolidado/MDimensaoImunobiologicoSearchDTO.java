/*
 * Typed MetaField handles for the four DimensaoImunobiologicoSearchDTO fields, sigla among them,
 * reached through the single static meta instance.
 */
package br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado;

import br.ufsc.bridge.metafy.MetaBean;
import br.ufsc.bridge.metafy.MetaField;

/**
 * Metamodel of DimensaoImunobiologicoSearchDTO: the property names Select binds the columns to.
 */
public class MDimensaoImunobiologicoSearchDTO extends MetaBean<DimensaoImunobiologicoSearchDTO> {

	/**
	 * Class initialisation builds this instance, and its constructor sets each handle below.
	 */
	public static final MDimensaoImunobiologicoSearchDTO meta = new MDimensaoImunobiologicoSearchDTO();

	/**
	 * Field name strings must stay equal to the DTO's.
	 */
	public final MetaField<Long> id = createField(Long.class, "id");
	public final MetaField<String> descricao = createField(String.class, "descricao");
	public final MetaField<String> sigla = createField(String.class, "sigla");
	public final MetaField<String> nuIdentificador = createField(String.class, "nuIdentificador");

	public MDimensaoImunobiologicoSearchDTO() {
		super(DimensaoImunobiologicoSearchDTO.class);
	}
}
