package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada quantas vezes se alimenta ao dia com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualQuantasVezesAlimentaDia extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualQuantasVezesAlimentaDia() {
		// One row per answer in key order. Adjacent rows with the same description merge.
		super(RelatorioFichaCadastroIndividualSeletores.QUANTAS_VEZES_SE_ALIMENTA_AO_DIA);
	}

	@Override
	public String getTitle() {
		return "Cidadão em situação de rua - Quantas vezes se alimenta ao dia";
	}
}
