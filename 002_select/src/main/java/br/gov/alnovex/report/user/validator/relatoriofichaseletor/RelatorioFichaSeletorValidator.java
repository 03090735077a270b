/*
 * Checks that a fichas report filter has a period with both a start and an end date; a missing
 * period or either missing date adds one error under the key periodo.
 */
package br.gov.alnovex.report.user.validator.relatoriofichaseletor;

import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.alnovex.report.common.api.relatorios.DataPeriodoSeletor;
import br.gov.braretro.common.validation.CoreValidator;

import java.util.Map;

/**
 * O filtro de um relatório de fichas: o período, com o dia inicial e o final.
 */
public class RelatorioFichaSeletorValidator extends CoreValidator<VirtualFactSelector> {

	public static RelatorioFichaSeletorValidator newInstance() {
		return new RelatorioFichaSeletorValidator();
	}

	@Override
	protected void validate(VirtualFactSelector seletor, Map<String, String> erros) {
		DataPeriodoSeletor periodo = seletor.getPeriodo();
		// The three null cases share one message, so the user sees a single error whatever is
		// missing.
		if (periodo == null || periodo.getDateInicial() == null || periodo.getDateFinal() == null) {
			erros.put("periodo", "Informe o período.");
		}
	}
}
