/*
 * Yes/no quadro for the two identification questions about unknown parents' names, each giving one
 * row of yes, no and not-informed counts.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As perguntas de sim ou não de "Identificação do usuário / cidadão".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualIdentificacaoUsuarioCidadao extends QuadroConfigRelatorioCadastroIndividualSimNao {

	public QuadroConfigRelatorioCadastroIndividualIdentificacaoUsuarioCidadao() {
		// Two questions give 2 × 2 + 1 = 5 aggregates.
		super(RelatorioFichaCadastroIndividualSeletores.DESCONHECE_NOME_DA_MAE,
				RelatorioFichaCadastroIndividualSeletores.DESCONHECE_NOME_DO_PAI);
	}

	@Override
	public String getTitle() {
		return "Identificação do usuário / cidadão";
	}
}
