/*
 * Adds a professional name and the level the series is broken down by to the shared period and
 * placement filter.
 */
package br.gov.alnovex.report.common.api.painelquadrosfichas;

import lombok.Getter;
import lombok.Setter;

/**
 * Filtro da série histórica de produção.
 */
@Getter
@Setter
public class RelatorioProducaoSerieHistoricaSeletor extends VirtualFactSelector {

	private String profissionalNome;
	private NivelDetalhe nivelDetalhe;

	public enum NivelDetalhe {
		MUNICIPIO, UNIDADE_SAUDE, EQUIPE, PROFISSIONAL, CATEGORIA_PROFISSIONAL
	}
}
