package br.gov.alnovex.report.relatoriofichas;

import br.gov.alnovex.report.common.api.consolidado.TipoProducao;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;
import br.gov.alnovex.report.typedcombos.DimensaoEquipeTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoGrupoCboTypedComboPresenter;
import br.gov.alnovex.report.typedcombos.DimensaoMunicipioTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoProfissionalTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoUnidadeSaudeTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DynamicSelectorTypedComboPresenterImpl;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * O que a tela de um relatório de fichas recebe ao abrir: o título, o título de cada quadro (pelo
 * nome da classe), o filtro com que abre, os combos (o último lista os filtros dinâmicos do painel),
 * quais filtros o usuário pode escolher e a escolha entre a produção da equipe e a própria.
 */
@Getter
@Setter
public class BaseRelatorioFichasViewParameters {

	private String title;
	/**
	 * Keyed by class name: each quadro's title is looked up under its class.
	 */
	private Map<String, String> tituloClasse;
	private RelatorioFichaSeletor initialValues;
	private DimensaoMunicipioTypedComboPresenterImpl dimensaoMunicipioTypedComboPresenter;
	private DimensaoUnidadeSaudeTypedComboPresenterImpl dimensaoUnidadeSaudeTypedComboPresenter;
	private DimensaoEquipeTypedComboPresenterImpl dimensaoEquipeTypedComboPresenter;
	private DimensaoProfissionalTypedComboPresenterImpl dimensaoProfissionalTypedComboPresenter;
	private DimensaoGrupoCboTypedComboPresenter dimensaoGrupoCboTypedComboPresenter;
	/**
	 * Unlike the other combos, this one lists the panel's dynamic filters themselves, not values
	 * of a dimension.
	 */
	private DynamicSelectorTypedComboPresenterImpl dynamicSelectorTypedComboPresenter;
	/**
	 * Each of these flags decides whether the user may choose that filter.
	 */
	private boolean filtraMunicipio;
	private boolean filtraUnidadeSaude;
	private boolean filtraIne;
	private boolean filtraProfissional;
	/**
	 * Shown and editable are separate flags, so the choice can appear locked at
	 * tipoProducaoDefaultValue.
	 */
	private boolean visibleTipoProducao;
	private boolean enableTipoProducao;
	private TipoProducao tipoProducaoDefaultValue;
}
