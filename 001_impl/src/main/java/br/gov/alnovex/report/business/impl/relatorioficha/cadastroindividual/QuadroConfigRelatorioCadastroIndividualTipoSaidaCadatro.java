package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;

import org.springframework.stereotype.Component;

/**
 * Cada motivo de saída do cidadão do cadastro com o número de fichas, sem os filtros padrão do painel.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualTipoSaidaCadatro extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualTipoSaidaCadatro() {
		super(RelatorioFichaCadastroIndividualSeletores.MOTIVO_DE_SAIDA_DO_CIDADAO_DO_CADASTRO);
	}

	/**
	 * The exits are what this panel counts, so the default filters (no exit, alive) are dropped.
	 */
	@Override
	protected void filtrosPadrao(RelatorioFichaSeletor selectors) {
		// super.filtrosPadrao is not called, since calling it would put back the defaults this
		// panel drops in order to count exits.
		RelatorioFichaCadastroIndividualSeletores.removeDefaultSelectors(selectors);
	}

	@Override
	public String getTitle() {
		// No section prefix, unlike the other panels of this form.
		return "Saída do cidadão do cadastro";
	}
}
