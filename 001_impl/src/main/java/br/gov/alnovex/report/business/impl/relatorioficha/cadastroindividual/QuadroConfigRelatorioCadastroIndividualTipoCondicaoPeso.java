package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada sobre seu peso, você se considera com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualTipoCondicaoPeso extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualTipoCondicaoPeso() {
		super(RelatorioFichaCadastroIndividualSeletores.SOBRE_SEU_PESO_VOCE_SE_CONSIDERA);
	}

	@Override
	public String getTitle() {
		// The title is the form section, a dash, then the question as asked, like the other
		// dimension panels.
		return "Condições / situações de saúde gerais - Sobre seu peso, você se considera";
	}
}
