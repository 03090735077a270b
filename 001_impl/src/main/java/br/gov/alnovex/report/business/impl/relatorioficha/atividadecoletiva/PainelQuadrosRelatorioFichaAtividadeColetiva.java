/*
 * Configures the collective-activity panel: its title comes from the ATIVIDADE_COLETIVA panel
 * type, quadros fills the collection it is given with two quadro classes, and defineSelectors adds
 * nothing to the selector list.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.atividadecoletiva;

import br.gov.alnovex.report.common.api.painelquadros.QuadroConfig;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadrosConfig;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * O painel da ficha de atividade coletiva: as práticas em saúde e os outros procedimentos
 * coletivos; sem filtros dinâmicos.
 */
@Component
public class PainelQuadrosRelatorioFichaAtividadeColetiva implements PainelFichasQuadrosConfig {

	@Override
	public String getTitle() {
		return PainelFichasQuadroTypes.ATIVIDADE_COLETIVA.getName();
	}

	@Override
	public void quadros(Collection<Class<? extends QuadroConfig<?, ?>>> quadros) {
		// Classes, not instances, are added to the caller's collection; a new collective-activity
		// quadro is registered by adding its class here.
		quadros.add(QuadroConfigRelatorioAtividadeColetivaPraticasEmSaude.class);
		quadros.add(QuadroConfigRelatorioAtividadeColetivaPraticasEmSaudeOutroProcedimento.class);
	}

	/**
	 * Leaves the caller's list unchanged, so this panel defines no dynamic selector.
	 */
	@Override
	public void defineSelectors(List<DynamicSelector<?>> seletorDefinitions) {
	}
}
