/*
 * Answers quadro listing, for children up to nine, how many fichas marked each care option.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As respostas de "Crianças de 0 a 9 anos, com quem ficam".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualCriancaComQuemFica extends QuadroConfigRelatorioCadastroIndividualRespostas {

	public QuadroConfigRelatorioCadastroIndividualCriancaComQuemFica() {
		// Null question: the parent skips the yes row and shows only the option rows.
		super(null, RelatorioFichaCadastroIndividualSeletores.CRIANCAS_DE_0_A_9_ANOS_COM_QUEM_FICA);
	}

	@Override
	public String getTitle() {
		return "Informações sociodemográficas - Crianças de 0 a 9 anos, com quem ficam";
	}
}
