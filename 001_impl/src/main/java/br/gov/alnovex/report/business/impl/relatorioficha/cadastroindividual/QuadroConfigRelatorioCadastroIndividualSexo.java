/*
 * Dimension quadro counting fichas per sex row, with the query built by the dimension parent from
 * this selector.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada sexo com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualSexo extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualSexo() {
		super(RelatorioFichaCadastroIndividualSeletores.SEXO);
	}

	@Override
	public String getTitle() {
		return "Sexo";
	}
}
