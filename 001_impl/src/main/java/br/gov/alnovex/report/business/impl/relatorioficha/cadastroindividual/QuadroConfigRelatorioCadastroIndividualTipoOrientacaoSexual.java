/*
 * Configures the panel table that groups the cadastro individual records by sexual orientation: it
 * hands the ORIENTACAO_SEXUAL selector to its parent dimension table and names the title.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada orientação sexual com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualTipoOrientacaoSexual extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualTipoOrientacaoSexual() {
		super(RelatorioFichaCadastroIndividualSeletores.ORIENTACAO_SEXUAL);
	}

	@Override
	public String getTitle() {
		return "Informações sociodemográficas - Orientação sexual";
	}
}
