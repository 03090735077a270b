/*
 * Answers quadro for heart disease: fichas answering yes to having one, then a count per
 * heart-disease option marked.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As respostas de "Doença cardíaca / do coração".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualDoencaCardiaca extends QuadroConfigRelatorioCadastroIndividualRespostas {

	public QuadroConfigRelatorioCadastroIndividualDoencaCardiaca() {
		// With a non-null question, the yes row precedes the option rows.
		super(RelatorioFichaCadastroIndividualSeletores.TEM_DOENCA_CARDIACA_DO_CORACAO, RelatorioFichaCadastroIndividualSeletores.QUAL_DOENCA_CARDIACA_DO_CORACAO);
	}

	@Override
	public String getTitle() {
		return "Condições / situações de saúde gerais - Doença cardíaca / do coração";
	}
}
