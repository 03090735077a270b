/*
 * Yes/no quadro for the homeless-citizen questions, delegating all querying to the shared sim/não
 * parent.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As perguntas de sim ou não de "Cidadão em situação de rua".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualCidadaoSituacaoRua extends QuadroConfigRelatorioCadastroIndividualSimNao {

	public QuadroConfigRelatorioCadastroIndividualCidadaoSituacaoRua() {
		// Five questions, one row each in this order; the parent selects 2 × 5 + 1 = 11 aggregates
		// in one query.
		super(RelatorioFichaCadastroIndividualSeletores.ESTA_EM_SITUACAO_DE_RUA,
				RelatorioFichaCadastroIndividualSeletores.RECEBE_ALGUM_BENEFICIO,
				RelatorioFichaCadastroIndividualSeletores.POSSUI_REFERENCIA_FAMILIAR,
				RelatorioFichaCadastroIndividualSeletores.E_ACOMPANHADO_POR_OUTRA_INSTITUICAO,
				RelatorioFichaCadastroIndividualSeletores.VISITA_ALGUM_FAMILIAR_COM_FREQUENCIA);
	}

	@Override
	public String getTitle() {
		return "Cidadão em situação de rua";
	}
}
