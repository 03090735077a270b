/*
 * The factor is injected once into the field from the report.impressao.fator property. load builds
 * a fresh map on each call, keyed by the id of every PainelFichasQuadroTypes constant.
 */
package br.gov.alnovex.report.business.impl.configuracao;

import br.gov.alnovex.report.business.api.configuracao.ConfiguracaoImpressaoService;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.ufsc.bridge.pec.backend.module.relatorio.model.QuadroMesesFatorDTO;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * O mesmo fator de impressão (setting report.impressao.fator) para o painel de cada tipo de ficha.
 */
@Service
public class ConfiguracaoImpressaoServiceImpl implements ConfiguracaoImpressaoService {

	@Value("${report.impressao.fator}")
	private Integer fator;

	@Override
	public Map<Long, QuadroMesesFatorDTO> load() {
		// toMap throws IllegalStateException if two types share a getId. Each type gets its own
		// DTO instance holding the same factor.
		return Arrays.stream(PainelFichasQuadroTypes.values())
				.collect(Collectors.toMap(PainelFichasQuadroTypes::getId, type -> new QuadroMesesFatorDTO(fator)));
	}
}
