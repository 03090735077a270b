/*
 * Fixes the table layout for list quadros over QuadroListReportDTO rows: a description column and
 * a quantity column. Subclasses still supply the title and loadData.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.commons.templates;

import br.gov.alnovex.report.business.impl.painelquadros.quadros.report.builders.QuadroListReportDTO;
import br.gov.alnovex.report.common.api.painelquadros.QuadroConfig;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;

import java.util.Arrays;
import java.util.List;

/**
 * Quadro de lista: uma tabela de descrição e quantidade.
 */
public abstract class QuadroConfigTemplateQuadroListReportDTO implements QuadroConfig<RelatorioFichaSeletor, QuadroListReportDTO> {

	@Override
	public List<String> getColunas() {
		return Arrays.asList("Descrição", "Quantidade");
	}

	@Override
	public List<Object> getValores(QuadroListReportDTO linha) {
		// Cells must keep the order and count of getColunas, or values print under the wrong
		// header.
		return Arrays.asList(linha.getDescricao(), linha.getQuantidade());
	}
}
