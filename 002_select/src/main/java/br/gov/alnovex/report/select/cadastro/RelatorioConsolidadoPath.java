package br.gov.alnovex.report.select.cadastro;

import br.gov.braretro.presenter.impl.BasePath;

/**
 * O caminho da tela do relatório de situação do território.
 */
public class RelatorioConsolidadoPath extends BasePath<Void, Void> {

	public RelatorioConsolidadoPath() {
		// No parent path; the segment is the fixed name relatorioConsolidado.
		super(null, "relatorioConsolidado");
	}
}
