package br.gov.alnovex.report.relatoriofichas;

import br.gov.alnovex.report.common.api.consolidado.TipoProducao;
import br.gov.alnovex.report.typedcombos.DimensaoEquipeTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoGrupoCboTypedComboPresenter;
import br.gov.alnovex.report.typedcombos.DimensaoMunicipioTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoProfissionalTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoUnidadeSaudeTypedComboPresenterImpl;

import lombok.Getter;
import lombok.Setter;

/**
 * O que a tela de um relatório de fichas recebe ao abrir: o título, os combos, quais filtros o
 * usuário pode escolher e a escolha entre a produção da equipe e a própria.
 */
@Getter
@Setter
public class BaseRelatorioFichasViewParameters {

	private String title;
	private DimensaoMunicipioTypedComboPresenterImpl dimensaoMunicipioTypedComboPresenter;
	private DimensaoUnidadeSaudeTypedComboPresenterImpl dimensaoUnidadeSaudeTypedComboPresenter;
	private DimensaoEquipeTypedComboPresenterImpl dimensaoEquipeTypedComboPresenter;
	private DimensaoProfissionalTypedComboPresenterImpl dimensaoProfissionalTypedComboPresenter;
	private DimensaoGrupoCboTypedComboPresenter dimensaoGrupoCboTypedComboPresenter;
	private boolean filtraMunicipio;
	private boolean filtraUnidadeSaude;
	private boolean filtraIne;
	private boolean filtraProfissional;
	private boolean visibleTipoProducao;
	private boolean enableTipoProducao;
	private TipoProducao tipoProducaoDefaultValue;
}
