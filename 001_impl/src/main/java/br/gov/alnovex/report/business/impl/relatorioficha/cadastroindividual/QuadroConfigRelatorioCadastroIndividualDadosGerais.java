/*
 * Yes/no quadro with a single question, whether the citizen is the family head, producing one row
 * of yes, no and not-informed counts.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As perguntas de sim ou não de "Dados gerais".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualDadosGerais extends QuadroConfigRelatorioCadastroIndividualSimNao {

	public QuadroConfigRelatorioCadastroIndividualDadosGerais() {
		super(RelatorioFichaCadastroIndividualSeletores.CIDADAO_E_O_RESPONSAVEL_FAMILIAR);
	}

	@Override
	public String getTitle() {
		return "Dados gerais";
	}
}
