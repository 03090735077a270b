package br.gov.alnovex.report.common.api.painelquadrosfichas;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Filtro do relatório de um painel de fichas: dataPeriodo quando o período é uma data só, e os
 * grupos de informação (quadros) escolhidos, pelo nome da classe.
 */
@Getter
@Setter
public class RelatorioFichaSeletor extends VirtualFactSelector {

	private Boolean dataPeriodo;
	private List<String> quadros;
	private List<Long> idsEquipePrincipalMaisEquipesVinculadas;
}
