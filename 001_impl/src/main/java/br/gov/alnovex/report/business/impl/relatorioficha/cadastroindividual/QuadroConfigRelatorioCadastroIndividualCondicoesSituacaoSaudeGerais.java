/*
 * Yes/no quadro for the general health-condition questions; the parent turns each selector into a
 * row with yes, no and not-informed counts from one query.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As perguntas de sim ou não de "Condições / situações de saúde gerais".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualCondicoesSituacaoSaudeGerais extends QuadroConfigRelatorioCadastroIndividualSimNao {

	public QuadroConfigRelatorioCadastroIndividualCondicoesSituacaoSaudeGerais() {
		// Seventeen questions, shown in this order; the parent selects two sums per question plus
		// one row count, so 2 × 17 + 1 = 35 aggregate columns in a single query. A new question is
		// added by appending its selector here.
		super(RelatorioFichaCadastroIndividualSeletores.ESTA_GESTANTE,
				RelatorioFichaCadastroIndividualSeletores.ESTA_FUMANTE,
				RelatorioFichaCadastroIndividualSeletores.FAZ_USO_DE_ALCOOL,
				RelatorioFichaCadastroIndividualSeletores.FAZ_USO_DE_OUTRAS_DROGAS_,
				RelatorioFichaCadastroIndividualSeletores.TEM_HIPERTENSAO_ARTERIAL,
				RelatorioFichaCadastroIndividualSeletores.TEM_DIABETES,
				RelatorioFichaCadastroIndividualSeletores.TEVE_AVC_DERRAME,
				RelatorioFichaCadastroIndividualSeletores.TEVE_INFARTO,
				RelatorioFichaCadastroIndividualSeletores.ESTA_COM_HANSENIASE,
				RelatorioFichaCadastroIndividualSeletores.ESTA_COM_TUBERCULOSE,
				RelatorioFichaCadastroIndividualSeletores.TEM_OU_TEVE_CANCER,
				RelatorioFichaCadastroIndividualSeletores.TEVE_INTERNACAO_NOS_ULTIMOS_12_MESES,
				RelatorioFichaCadastroIndividualSeletores.TEVE_DIAGNOSTICO_DE_ALGUM_PROBLEMA_DE_SAUDE_MENTAL_POR_PROFISSIONAL_DE_SAUDE,
				RelatorioFichaCadastroIndividualSeletores.ESTA_ACAMADO,
				RelatorioFichaCadastroIndividualSeletores.ESTA_DOMICILIADO,
				RelatorioFichaCadastroIndividualSeletores.USA_PLANTAS_MEDICINAIS,
				RelatorioFichaCadastroIndividualSeletores.USA_OUTRAS_PRATICAS_INTEGRATIVAS_E_COMPLEMENTARES);
	}

	@Override
	public String getTitle() {
		return "Condições / situações de saúde gerais";
	}
}
