/*
 * Answers quadro for respiratory or lung disease: fichas answering yes, then a count for each
 * respiratory-disease option marked.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As respostas de "Doença respiratória / no pulmão".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualDoencaRespiratorio extends QuadroConfigRelatorioCadastroIndividualRespostas {

	public QuadroConfigRelatorioCadastroIndividualDoencaRespiratorio() {
		// The non-null question makes the parent put a yes row before the options.
		super(RelatorioFichaCadastroIndividualSeletores.TEM_DOENCA_RESPIRATORIA_NO_PULMAO, RelatorioFichaCadastroIndividualSeletores.QUAL_DOENCA_RESPIRATORIA_NO_PULMAO);
	}

	@Override
	public String getTitle() {
		return "Condições / situações de saúde gerais - Doença respiratória / no pulmão";
	}
}
