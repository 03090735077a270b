package br.gov.alnovex.report.common.api.painelquadrosfichas;

import java.util.Collection;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * O que a tela de um painel de fichas mostra: o título, os filtros que oferece, os quadros (nome da
 * classe para o título, na ordem do relatório) e o filtro com que a tela abre.
 */
@Getter
@Setter
public class PainelFichasQuadrosItensDTO {

	private String title;
	private Collection<DynamicSelector<?>> seletorDefinitions;
	/**
	 * Keyed by quadro class name, the same names RelatorioFichaSeletor.quadros carries; the value
	 * is the title.
	 */
	private Map<String, String> quadrosClassTitle;
	private RelatorioFichaSeletor initialValues;
}
