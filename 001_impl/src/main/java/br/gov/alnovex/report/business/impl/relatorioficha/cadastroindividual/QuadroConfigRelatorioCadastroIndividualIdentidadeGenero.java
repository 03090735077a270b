/*
 * Dimension quadro counting fichas per gender identity row; the parent resolves the dimension from
 * this selector and runs the query.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada identidade de gênero com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualIdentidadeGenero extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualIdentidadeGenero() {
		super(RelatorioFichaCadastroIndividualSeletores.IDENTIDADE_DE_GENERO);
	}

	@Override
	public String getTitle() {
		return "Informações sociodemográficas - Identidade de gênero";
	}
}
