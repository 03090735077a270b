package br.gov.alnovex.report.common.api.relatorios;

/**
 * Um profissional numa busca, com a CBO, a equipe e a unidade de um agrupamento de filtro.
 */
public class DimensaoProfissionalSearchDTO {

	/**
	 * Key of the filter grouping, separate from id, the professional's own key.
	 */
	private Long idDimAgrupadorFiltro;
	private Long id;
	private String nome;
	private String cns;
	private Long idDimensaoCbo;
	private String cboCodigo;
	private String cboNome;
	private String nomeEquipe;
	private String ine;
	private String cnes;
	private String nomeUnidadeSaude;
}
