package br.gov.alnovex.report.business.impl.relatorioficha;

import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadrosConfig;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadrosItensDTO;

import javax.inject.Inject;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

/**
 * Os painéis de fichas: um bean PainelFichasQuadrosConfig por tipo, reconhecido pelo título, que é
 * o nome do tipo.
 */
@Component
public class PainelFichasQuadroManager {

	@Inject
	private ObjectProvider<PainelFichasQuadrosConfig> configs;

	public PainelFichasQuadrosConfig loadPainelFichasQuadroConfig(PainelFichasQuadroTypes type) {
		return configs.stream().filter(config -> type.getName().equals(config.getTitle())).findFirst().orElse(null);
	}

	public PainelFichasQuadrosItensDTO loadPainelQuadroRelatorioFichas(PainelFichasQuadroTypes type) {
		PainelFichasQuadrosItensDTO itens = new PainelFichasQuadrosItensDTO();
		itens.setTitle(type.getName());
		return itens;
	}
}
