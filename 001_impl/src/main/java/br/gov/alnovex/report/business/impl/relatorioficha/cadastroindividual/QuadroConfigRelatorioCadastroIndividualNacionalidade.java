/*
 * Dimension quadro counting fichas per nationality row, all querying done by the dimension parent.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada nacionalidade com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualNacionalidade extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualNacionalidade() {
		// The selector picks the dimension table and fact column.
		super(RelatorioFichaCadastroIndividualSeletores.NACIONALIDADE);
	}

	@Override
	public String getTitle() {
		return "Nacionalidade";
	}
}
