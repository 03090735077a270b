/*
 * Declares one typed MetaField for each of the eleven DimensaoProfissionalSearchDTO fields, in the
 * DTO's declaration order, and exposes a single instance through meta.
 */
package br.gov.alnovex.report.common.api.relatorios;

import br.ufsc.bridge.metafy.MetaBean;
import br.ufsc.bridge.metafy.MetaField;

/**
 * Metamodel of DimensaoProfissionalSearchDTO: the property names Select binds the columns to.
 */
public class MDimensaoProfissionalSearchDTO extends MetaBean<DimensaoProfissionalSearchDTO> {

	/**
	 * Created when the class initialises; its constructor runs the field initializers below, so
	 * every handle exists once meta is reachable.
	 */
	public static final MDimensaoProfissionalSearchDTO meta = new MDimensaoProfissionalSearchDTO();

	/**
	 * The ids for agrupador, profissional and CBO are Long, and codes and names are String,
	 * matching the DTO field types.
	 */
	public final MetaField<Long> idDimAgrupadorFiltro = createField(Long.class, "idDimAgrupadorFiltro");
	public final MetaField<Long> id = createField(Long.class, "id");
	public final MetaField<String> nome = createField(String.class, "nome");
	public final MetaField<String> cns = createField(String.class, "cns");
	public final MetaField<Long> idDimensaoCbo = createField(Long.class, "idDimensaoCbo");
	public final MetaField<String> cboCodigo = createField(String.class, "cboCodigo");
	public final MetaField<String> cboNome = createField(String.class, "cboNome");
	public final MetaField<String> nomeEquipe = createField(String.class, "nomeEquipe");
	public final MetaField<String> ine = createField(String.class, "ine");
	public final MetaField<String> cnes = createField(String.class, "cnes");
	public final MetaField<String> nomeUnidadeSaude = createField(String.class, "nomeUnidadeSaude");

	public MDimensaoProfissionalSearchDTO() {
		super(DimensaoProfissionalSearchDTO.class);
	}
}
