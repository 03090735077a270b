/*
 * Dimension quadro counting fichas per occupation row; whether empty occupations show depends on
 * the dimension being static or dynamic.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada ocupação com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualOcupacao extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualOcupacao() {
		super(RelatorioFichaCadastroIndividualSeletores.OCUPACAO);
	}

	@Override
	public String getTitle() {
		return "Informações sociodemográficas - Ocupação";
	}
}
