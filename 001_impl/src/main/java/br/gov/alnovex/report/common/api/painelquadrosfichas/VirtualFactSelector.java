package br.gov.alnovex.report.common.api.painelquadrosfichas;

import br.gov.alnovex.report.common.api.relatorios.DataPeriodoSeletor;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Filtro comum dos relatórios de fichas: o período e a lotação (município, unidade, equipe,
 * profissionais, CBO) pelos quais os fatos são filtrados, com os nomes que o cabeçalho do
 * relatório mostra.
 */
@Getter
@Setter
public class VirtualFactSelector {

	private DataPeriodoSeletor periodo;
	private Long atorPapelId;
	/**
	 * Each code or id filters the facts; the name beside it is what the header shows.
	 */
	private String codigoIbge;
	private String nomeUnidadeFederacao;
	private String usuarioNome;
	private Long idDimMunicipio;
	private String municipioNome;
	private Long idDimUnidadeSaude;
	private String unidadeSaudeNome;
	private Long idDimEquipe;
	private String equipeNome;
	/**
	 * A list, unlike the other lotação ids, so several professionals can be chosen at once.
	 */
	private List<Long> idDimProfissional;
	private String profissionalCns;
	private String profissionalNomeComCns;
	private Long idDimCbo;
	private String cboNome;
}
