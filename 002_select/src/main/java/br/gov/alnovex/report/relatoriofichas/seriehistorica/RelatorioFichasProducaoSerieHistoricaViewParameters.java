package br.gov.alnovex.report.relatoriofichas.seriehistorica;

import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaSeletor.NivelDetalhe;
import br.gov.alnovex.report.relatoriofichas.BaseRelatorioFichasViewParameters;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Os parâmetros da tela de fichas, mais as escolhas de equipe e de categoria profissional, os níveis
 * de detalhe que a série oferece (a lista, se a escolha aparece e se pode ser mudada, o nível com
 * que abre), o primeiro ano com dados e o texto de ajuda do tipo de ficha.
 */
@Getter
@Setter
public class RelatorioFichasProducaoSerieHistoricaViewParameters extends BaseRelatorioFichasViewParameters {

	private boolean filtraEquipe;
	private boolean filtraCategoriaProfissional;
	/**
	 * The levels the series offers; niveisDetalheEnable and niveisDetalheVisible decide whether
	 * the choice can be changed and shown.
	 */
	private List<NivelDetalhe> niveisDetalhe;
	private boolean niveisDetalheEnable;
	private boolean niveisDetalheVisible;
	private NivelDetalhe niveisDetalheDefaultValue;
	/**
	 * First year with data, the earliest the period can start from.
	 */
	private Long anoInicial;
	private String textHelper;
}
