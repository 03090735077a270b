/*
 * Answers quadro for kidney problems: fichas answering yes, then a count for each kidney-problem
 * option marked.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As respostas de "Problema nos rins".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualDoencaRenal extends QuadroConfigRelatorioCadastroIndividualRespostas {

	public QuadroConfigRelatorioCadastroIndividualDoencaRenal() {
		// Question first, options second; the question adds the leading yes row.
		super(RelatorioFichaCadastroIndividualSeletores.TEM_OU_TEVE_PROBLEMA_NOS_RINS, RelatorioFichaCadastroIndividualSeletores.QUAL_PROBLEMA_NOS_RINS);
	}

	@Override
	public String getTitle() {
		return "Condições / situações de saúde gerais - Problema nos rins";
	}
}
