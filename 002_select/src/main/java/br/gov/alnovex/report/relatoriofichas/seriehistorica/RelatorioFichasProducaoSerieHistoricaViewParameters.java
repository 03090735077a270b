package br.gov.alnovex.report.relatoriofichas.seriehistorica;

import br.gov.alnovex.report.relatoriofichas.BaseRelatorioFichasViewParameters;

import lombok.Getter;
import lombok.Setter;

/**
 * Os parâmetros da tela de fichas, mais as escolhas de equipe e de categoria profissional, o
 * primeiro ano com dados e o texto de ajuda do tipo de ficha.
 */
@Getter
@Setter
public class RelatorioFichasProducaoSerieHistoricaViewParameters extends BaseRelatorioFichasViewParameters {

	private boolean filtraEquipe;
	private boolean filtraCategoriaProfissional;
	private Long anoInicial;
	private String textHelper;
}
