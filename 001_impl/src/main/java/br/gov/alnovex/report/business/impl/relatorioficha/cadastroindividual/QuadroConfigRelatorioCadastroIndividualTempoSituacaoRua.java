package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada tempo em situação de rua com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualTempoSituacaoRua extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualTempoSituacaoRua() {
		// Filtering by this selector goes through tbDimTempoMoradorRua, matching the chosen values
		// against its nuIdentificador codes.
		super(RelatorioFichaCadastroIndividualSeletores.TEMPO_EM_SITUACAO_DE_RUA);
	}

	@Override
	public String getTitle() {
		return "Cidadão em situação de rua - Tempo em situação de rua";
	}
}
