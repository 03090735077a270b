/*
 * Answers quadro counting fichas per food source option marked by homeless citizens.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As respostas de "Origem da alimentação".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualOrigemAlimentacao extends QuadroConfigRelatorioCadastroIndividualRespostas {

	public QuadroConfigRelatorioCadastroIndividualOrigemAlimentacao() {
		// Null question, so there is no leading yes row, only the option rows.
		super(null, RelatorioFichaCadastroIndividualSeletores.ORIGEM_DA_ALIMENTACAO);
	}

	@Override
	public String getTitle() {
		return "Cidadão em situação de rua - Origem da alimentação";
	}
}
