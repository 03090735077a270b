package br.gov.alnovex.report.common.api.painelquadrosfichas;

import br.gov.alnovex.report.common.api.painelquadros.QuadroType;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Pedido de série histórica de produção de um tipo de ficha.
 */
@Getter
@AllArgsConstructor
public class RelatorioProducaoSerieHistoricaDto {

	private final QuadroType quadroType;
	/**
	 * Its SerieHistorica is null for the cadastros, which have no series.
	 */
	private final PainelFichasQuadroTypes types;
	private final RelatorioProducaoSerieHistoricaSeletor seletor;
}
