/*
 * Answers quadro for personal hygiene access: one row for fichas that said yes to having access,
 * then one per kind of access marked.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import org.springframework.stereotype.Component;

/**
 * As respostas de "Acesso à higiene pessoal".
 */
@Component
public class QuadroConfigRelatorioCadastroIndividualAcessoHigienePessoal extends QuadroConfigRelatorioCadastroIndividualRespostas {

	public QuadroConfigRelatorioCadastroIndividualAcessoHigienePessoal() {
		// The question's yes count becomes the first row.
		super(RelatorioFichaCadastroIndividualSeletores.TEM_ACESSO_A_HIGIENE_PESSOAL, RelatorioFichaCadastroIndividualSeletores.QUAL_ACESSO_A_HIGIENE_PESSOAL);
	}

	@Override
	public String getTitle() {
		return "Cidadão em situação de rua - Acesso à higiene pessoal";
	}
}
