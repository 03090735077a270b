package br.gov.alnovex.report.common.api.painelquadrosfichas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Filtro do relatório de um painel de fichas: dataPeriodo quando o período é uma data só, os grupos
 * de informação (quadros) escolhidos, pelo nome da classe, os valores escolhidos de cada filtro
 * dinâmico, e a equipe com as equipes vinculadas a ela.
 */
@Getter
@Setter
public class RelatorioFichaSeletor extends VirtualFactSelector {

	/**
	 * Defaults to false, so the period is a range unless the screen says otherwise.
	 */
	private Boolean dataPeriodo = Boolean.FALSE;
	private List<String> quadros = new ArrayList<>();
	/**
	 * LinkedHashMap keeps the selectors in insertion order. Lookups depend on the selectors' own
	 * equals and hashCode.
	 */
	private Map<DynamicSelector<?>, List<?>> dynamicSeletors = new LinkedHashMap<>();
	private List<Long> idsEquipePrincipalMaisEquipesVinculadas;
}
