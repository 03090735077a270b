package br.gov.alnovex.report.business.api.configuracao;

import br.ufsc.bridge.pec.backend.module.relatorio.model.QuadroMesesFatorDTO;

import java.util.Map;

/**
 * Os limites de impressão dos painéis, pelo id do tipo de ficha.
 */
public interface ConfiguracaoImpressaoService {

	/**
	 * Keys are ficha type ids. A type with no entry gives null from get.
	 */
	Map<Long, QuadroMesesFatorDTO> load();
}
