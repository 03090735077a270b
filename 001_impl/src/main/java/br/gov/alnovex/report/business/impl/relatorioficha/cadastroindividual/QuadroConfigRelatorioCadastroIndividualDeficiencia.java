/*
 * Answers quadro for disability: one row counting fichas that answered yes, then one per
 * disability option marked.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As respostas de "Deficiência".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualDeficiencia extends QuadroConfigRelatorioCadastroIndividualRespostas {

	public QuadroConfigRelatorioCadastroIndividualDeficiencia() {
		// Question and options selectors, in the order the parent expects.
		super(RelatorioFichaCadastroIndividualSeletores.TEM_ALGUMA_DEFICIENCIA, RelatorioFichaCadastroIndividualSeletores.QUAL_DEFICIENCIA);
	}

	@Override
	public String getTitle() {
		return "Informações sociodemográficas - Deficiência";
	}
}
