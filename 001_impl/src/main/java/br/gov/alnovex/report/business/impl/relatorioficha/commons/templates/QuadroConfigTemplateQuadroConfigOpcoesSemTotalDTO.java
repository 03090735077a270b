package br.gov.alnovex.report.business.impl.relatorioficha.commons.templates;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.QuadroConfigOpcoesDTO;
import br.gov.alnovex.report.common.api.painelquadros.QuadroConfig;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;

import java.util.Arrays;
import java.util.List;

/**
 * Quadro de perguntas de sim ou não: uma tabela de descrição, sim, não e não informado, sem linha de
 * total.
 */
public abstract class QuadroConfigTemplateQuadroConfigOpcoesSemTotalDTO implements QuadroConfig<RelatorioFichaSeletor, QuadroConfigOpcoesDTO> {

	@Override
	public List<String> getColunas() {
		// These four headers line up with the four cells of getValores; adding or moving one means
		// changing both lists, and no total row is ever appended.
		return Arrays.asList("Descrição", "Sim", "Não", "Não informado");
	}

	@Override
	public List<Object> getValores(QuadroConfigOpcoesDTO linha) {
		return Arrays.asList(linha.getDescricao(), linha.getQuantidadeSim(), linha.getQuantidadeNao(), linha.getQuantidadeNaoInformado());
	}
}
