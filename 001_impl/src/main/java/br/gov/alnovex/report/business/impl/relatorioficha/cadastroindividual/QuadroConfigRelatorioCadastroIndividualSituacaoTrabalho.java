/*
 * Configures the panel table that groups the cadastro individual records by labor market
 * situation: it passes the SITUACAO_NO_MERCADO_DE_TRABALHO selector to its parent dimension table
 * and supplies the table title.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada situação no mercado de trabalho com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualSituacaoTrabalho extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualSituacaoTrabalho() {
		super(RelatorioFichaCadastroIndividualSeletores.SITUACAO_NO_MERCADO_DE_TRABALHO);
	}

	@Override
	public String getTitle() {
		return "Informações sociodemográficas - Situação no mercado de trabalho";
	}
}
