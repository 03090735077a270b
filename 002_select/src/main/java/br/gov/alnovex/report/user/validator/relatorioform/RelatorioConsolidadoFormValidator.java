package br.gov.alnovex.report.user.validator.relatorioform;

import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.RelatorioConsolidadoForm;
import br.gov.braretro.common.validation.CoreValidator;

import java.util.Map;

/**
 * O pedido do relatório de situação do território: o período completo, do mês inicial ao final, o
 * formato (CSV ou não) e, fora do CSV, o tipo (extrato ou histórico).
 */
public class RelatorioConsolidadoFormValidator extends CoreValidator<RelatorioConsolidadoForm> {

	@Override
	protected void validate(RelatorioConsolidadoForm form, Map<String, String> erros) {
		// A missing part stops here, so the order check below never unboxes a null.
		if (form.getMesInicial() == null || form.getAnoInicial() == null || form.getMesFinal() == null || form.getAnoFinal() == null) {
			erros.put("periodo", "Informe o mês e o ano inicial e final.");
		} else if (form.getAnoInicial() * 12 + form.getMesInicial() > form.getAnoFinal() * 12 + form.getMesFinal()) {
			erros.put("periodo", "O mês inicial deve ser anterior ou igual ao mês final.");
		}
		// tipoRelatorio is checked only for non-CSV output; with CSV any value passes, null
		// included.
		if (form.getCsv() == null) {
			erros.put("csv", "Informe o formato do relatório.");
		} else if (!form.getCsv() && !RelatorioConsolidadoForm.TIPO_RELATORIO_EXTRATO.equals(form.getTipoRelatorio())
				&& !RelatorioConsolidadoForm.TIPO_RELATORIO_HISTORICO.equals(form.getTipoRelatorio())) {
			erros.put("tipoRelatorio", "Escolha o extrato ou o histórico.");
		}
	}
}
