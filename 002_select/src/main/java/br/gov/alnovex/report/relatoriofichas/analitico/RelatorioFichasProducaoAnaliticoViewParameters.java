package br.gov.alnovex.report.relatoriofichas.analitico;

import br.gov.alnovex.report.relatoriofichas.BaseRelatorioFichasViewParameters;

import lombok.Getter;
import lombok.Setter;

/**
 * Os parâmetros da tela de fichas, mais a escolha da categoria profissional e o texto de ajuda do
 * tipo de ficha.
 */
@Getter
@Setter
public class RelatorioFichasProducaoAnaliticoViewParameters extends BaseRelatorioFichasViewParameters {

	/**
	 * The professional category choice is not in the base parameters; the series screen declares
	 * its own.
	 */
	private boolean filtraCategoriaProfissional;
	private String textHelper;
}
