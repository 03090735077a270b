/*
 * Dimension quadro counting fichas per ethnicity row, with all counting done by the dimension
 * parent.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada etnia com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualEtnia extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualEtnia() {
		// Only the selector differs between dimension quadros.
		super(RelatorioFichaCadastroIndividualSeletores.ETNIA);
	}

	@Override
	public String getTitle() {
		return "Etnia";
	}
}
