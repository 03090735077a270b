/*
 * Dimension quadro over the age-band selector, relying on the parent's query and row merging.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada faixa etária com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualFaixaEtaria extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualFaixaEtaria() {
		// The selector decides which dimension table is read.
		super(RelatorioFichaCadastroIndividualSeletores.FAIXA_ETARIA);
	}

	@Override
	public String getTitle() {
		return "Faixa etária";
	}
}
