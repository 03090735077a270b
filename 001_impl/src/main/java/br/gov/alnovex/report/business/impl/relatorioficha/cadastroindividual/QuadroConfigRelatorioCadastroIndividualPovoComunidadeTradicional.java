/*
 * Dimension quadro counting fichas per traditional people or community, built on the answer
 * selector for which community.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada povo ou comunidade tradicional com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualPovoComunidadeTradicional extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualPovoComunidadeTradicional() {
		// The parent resolves the dimension table from this selector.
		super(RelatorioFichaCadastroIndividualSeletores.QUAL_POVO_OU_COMUNIDADE_TRADICIONAL);
	}

	@Override
	public String getTitle() {
		return "Informações sociodemográficas - Povo ou comunidade tradicional";
	}
}
