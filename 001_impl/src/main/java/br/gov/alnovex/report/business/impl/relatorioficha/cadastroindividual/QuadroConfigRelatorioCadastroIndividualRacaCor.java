/*
 * Dimension quadro counting fichas per race or colour row, delegating the query and merging to the
 * dimension parent.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada raça / cor com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualRacaCor extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualRacaCor() {
		super(RelatorioFichaCadastroIndividualSeletores.RACA_COR);
	}

	@Override
	public String getTitle() {
		return "Raça / Cor";
	}
}
