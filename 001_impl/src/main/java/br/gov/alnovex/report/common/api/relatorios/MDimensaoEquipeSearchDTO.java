/*
 * Holds one MetaField per DimensaoEquipeSearchDTO field, each typed and named as that field, plus
 * a static instance for callers.
 */
package br.gov.alnovex.report.common.api.relatorios;

import br.ufsc.bridge.metafy.MetaBean;
import br.ufsc.bridge.metafy.MetaField;

/**
 * Metamodel of DimensaoEquipeSearchDTO: the property names Select binds the columns to.
 */
public class MDimensaoEquipeSearchDTO extends MetaBean<DimensaoEquipeSearchDTO> {

	public static final MDimensaoEquipeSearchDTO meta = new MDimensaoEquipeSearchDTO();

	/**
	 * The strings match the DTO field names exactly, so renaming a DTO field means changing its
	 * string here too.
	 */
	public final MetaField<Long> id = createField(Long.class, "id");
	public final MetaField<String> nome = createField(String.class, "nome");
	public final MetaField<String> ine = createField(String.class, "ine");
	public final MetaField<String> cnes = createField(String.class, "cnes");
	public final MetaField<String> nomeUnidadeSaude = createField(String.class, "nomeUnidadeSaude");

	public MDimensaoEquipeSearchDTO() {
		super(DimensaoEquipeSearchDTO.class);
	}
}
