package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * Cada relação de parentesco com o responsável familiar com o número de fichas.
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualParentescoResponsavelFamiliar extends QuadroConfigRelatorioCadastroIndividualDimensao {

	public QuadroConfigRelatorioCadastroIndividualParentescoResponsavelFamiliar() {
		// Each relationship is a row in key order. The "-" entry is never shown.
		super(RelatorioFichaCadastroIndividualSeletores.RELACAO_DE_PARENTESCO_COM_RESPONSAVEL_FAMILIAR);
	}

	@Override
	public String getTitle() {
		return "Informações sociodemográficas - Relação de parentesco com o responsável familiar";
	}
}
