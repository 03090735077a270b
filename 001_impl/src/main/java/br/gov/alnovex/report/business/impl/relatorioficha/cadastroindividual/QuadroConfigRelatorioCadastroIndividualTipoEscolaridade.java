package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada curso mais elevado que frequenta ou frequentou com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualTipoEscolaridade extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualTipoEscolaridade() {
		// As a static dimension, the values chosen here are tbDimTipoEscolaridade nuIdentificador
		// codes, not keys of the dimension.
		super(RelatorioFichaCadastroIndividualSeletores.QUAL_CURSO_MAIS_ELEVADO_QUE_FREQUENTA_OU_FREQUENTOU);
	}

	@Override
	public String getTitle() {
		return "Informações sociodemográficas - Curso mais elevado que frequenta ou frequentou";
	}
}
