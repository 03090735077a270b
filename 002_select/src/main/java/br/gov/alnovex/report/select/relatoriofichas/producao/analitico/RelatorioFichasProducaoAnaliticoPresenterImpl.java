/*
 * Backs the analytic production report screen for one panel type, which it reads from the path. It
 * builds the screen's filter parameters from the logged-in user's access and permissions. On print
 * it fills in and validates the selector, then runs the report as a background job whose result is
 * downloaded as PDF or CSV. getViewParameters must run before any print, because it stores
 * viewParameters and the panel DTO that setDefaultValuesSelector, notifyTipoProducao and
 * renderReport read. Each print opens two job consumers keyed by user id, one for the report and
 * one for the file list; both close when the report callback ends or the presenter is released.
 */
package br.gov.alnovex.report.select.relatoriofichas.producao.analitico;

import br.gov.braretro.common.enums.accesscontrol.Action;
import br.gov.braretro.presentation.api.notification.Alert;
import br.gov.braretro.presentation.api.widget.typedcombo.TypedComboPresenter;
import br.gov.braretro.presenter.impl.BasePath;
import br.gov.braretro.presenter.impl.ErpBasePresenterImpl;
import br.gov.alnovex.report.business.api.arquivo.ArquivoTemporarioService;
import br.gov.alnovex.report.business.api.arquivo.RelatorioArquivoConverter;
import br.gov.alnovex.report.business.api.arquivo.message.RelatorioArquivoAsyncKey;
import br.gov.alnovex.report.business.api.arquivo.message.RelatorioArquivoAsyncMessage;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.ETLValidacaoException;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProfissionalService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.business.api.relatoriofichas.PainelFichasQuadroService;
import br.gov.alnovex.report.business.api.relatoriofichas.message.RelatorioFichasAsyncKey;
import br.gov.alnovex.report.business.api.relatoriofichas.message.RelatorioFichasAsyncMessage;
import br.gov.alnovex.report.business.api.relatoriofichas.message.RelatorioFichasAsyncService;
import br.gov.alnovex.report.common.api.consolidado.TipoProducao;
import br.gov.alnovex.report.common.api.painelquadros.QuadroType;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorCiap;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorCid;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorDimenssaoDinamica;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorDimenssaoEstatica;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorDimenssaoInFactDinamica;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorImunobiologico;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorProcedimento;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadrosItensDTO;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchSeletor;
import br.gov.alnovex.report.common.api.relatorios.ficha.RelatorioFichasDto;
import br.gov.alnovex.report.menus.RelatoriosMenuProducaoPath;
import br.gov.alnovex.report.relatoriofichas.analitico.RelatorioFichasProducaoAnaliticoPresenter;
import br.gov.alnovex.report.relatoriofichas.analitico.RelatorioFichasProducaoAnaliticoView;
import br.gov.alnovex.report.relatoriofichas.analitico.RelatorioFichasProducaoAnaliticoViewParameters;
import br.gov.alnovex.report.select.relatoriofichas.producao.RelatorioProducaoHelpers;
import br.gov.alnovex.report.typedcombos.DimensaoDinamicaFormatadoTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoDinamicaSearchDtoTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoEquipeTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoEstaticaSearchDtoTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoGrupoCboTypedComboPresenter;
import br.gov.alnovex.report.typedcombos.DimensaoGrupoCboTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoImunobiologicoTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoInFactDinamicaSearchDtoTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoMunicipioTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoProcedimentoTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoProfissionalTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DimensaoUnidadeSaudeTypedComboPresenterImpl;
import br.gov.alnovex.report.typedcombos.DynamicSelectorTypedComboPresenterImpl;
import br.gov.alnovex.report.user.validator.relatoriofichaseletor.RelatorioFichaSeletorValidator;
import br.gov.bradebex.accesscontrol.AccessControl;
import br.gov.bradebex.esus.ProfissionalService;
import br.gov.bradebex.esus.async.AsyncCallback;
import br.gov.bradebex.esus.async.AsyncJobConsumer;
import br.gov.bradebex.esus.async.AsyncJobManager;
import br.gov.bradebex.esus.async.JobAlreadyStartedException;
import br.gov.bradebex.esus.cds.common.api.formatter.EquipeFormatter;
import br.gov.bradebex.reports.ByteArrayReportPdf;
import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;
import br.ufsc.bridge.pec.backend.common.recursos.Resource;
import br.ufsc.bridge.pec.backend.common.recursos.SimpleResource;
import br.ufsc.bridge.pec.backend.integration.model.ArquivoTemporarioFormatoDto;
import br.ufsc.bridge.pec.backend.module.Resources;
import br.ufsc.bridge.pec.model.papel.TipoAtorPapel;

import com.lantanor.faces.download.IPeFileDownloader;
import com.obdelix.seriet10.common.types.PageDTO;
import com.obdelix.seriet10.passiveview.Application;
import com.obdelix.seriet10.passiveview.WebFlowURL;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Presenter that ties the panel configuration, the user's access scope and the async report
 * service to the view; the panel type returned by painelQuadroSistema drives every permission
 * lookup and navigation choice below.
 */
public class RelatorioFichasProducaoAnaliticoPresenterImpl extends
		ErpBasePresenterImpl<RelatorioFichasProducaoAnaliticoView, RelatorioFichaProducaoAnaliticoPath, RelatorioFichasProducaoAnaliticoViewParameters>
		implements RelatorioFichasProducaoAnaliticoPresenter {

	@Autowired
	private PainelFichasQuadroService painelFichasQuadroService;
	@Autowired
	private DimensaoMunicipioService dimensaoMunicipioService;
	@Autowired
	private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;
	@Autowired
	private DimensaoEquipeService dimensaoEquipeService;
	@Autowired
	private DimensaoProfissionalService dimensaoProfissionalService;
	@Autowired
	private DimensaoCboService dimensaoCboService;
	@Autowired
	private RelatorioFichasAsyncService relatorioFichasAsyncService;
	@Autowired
	private AsyncJobManager asyncJobManager;
	@Autowired
	private ArquivoTemporarioService arquivoService;

	@Autowired
	private ProfissionalService profissionalService;

	/**
	 * Consumer for the report job's result; it is opened in doPrintReport and set back to null by
	 * closeSubscribe, so a non-null value means a print is still waiting for its callback.
	 */
	private AsyncJobConsumer subscribe;
	/**
	 * Consumer for temporary-file notifications, opened together with subscribe and closed at the
	 * same points, so the file list only refreshes while a print is pending.
	 */
	private AsyncJobConsumer subscribeArquivo;

	/**
	 * Captured once, after the superclass constructor has run. getViewParameters and
	 * setDefaultValuesSelector read this cached principal, while afterInitialize and doPrintReport
	 * cast app.getSubject() again for the user id.
	 */
	private final UserPrincipal userPrincipal = (UserPrincipal) app.getSubject();
	/**
	 * Set only by getViewParameters; setDefaultValuesSelector and notifyTipoProducao dereference
	 * it, so they depend on that method having run first.
	 */
	private RelatorioFichasProducaoAnaliticoViewParameters viewParameters;
	/**
	 * Panel definition loaded in getViewParameters; renderReport later uses its title to name CSV
	 * downloads.
	 */
	private PainelFichasQuadrosItensDTO painelFichasQuadrosItensDTO;

	/**
	 * Only passes the application and path to the superclass; the panel type is read from path on
	 * demand rather than copied here.
	 */
	public RelatorioFichasProducaoAnaliticoPresenterImpl(Application app, RelatorioFichaProducaoAnaliticoPath path) {
		super(app, path);
	}

	@Override
	public boolean applyParameters(WebFlowURL url, boolean initialization) throws Exception {
		return super.applyParameters(url, initialization);
	}

	/**
	 * After base initialization, shows the user's last five temporary report files whose
	 * identifier matches this panel type, so files generated earlier are listed without printing
	 * again.
	 */
	@Override
	protected void afterInitialize() throws Exception {
		super.afterInitialize();
		view.setArquivos(
				arquivoService.getUltimosCincoArquivosTemporariosByUsuarioIdAndIdentificador(
						((UserPrincipal) app.getSubject()).getUsuario().getId(),
						RelatorioArquivoConverter.getIdentificadorArquivoByQuadro(painelQuadroSistema())));

	}

	@Override
	public void publishParameters(WebFlowURL url) {
		super.publishParameters(url);
	}

	@Override
	protected void updateBreadCrumb(WebFlowURL url) {
		super.updateBreadCrumb(url);
	}

	@Override
	protected Resource getResource() throws Exception {
		return null;
	}

	@Override
	protected RelatorioFichasProducaoAnaliticoViewParameters getViewParameters() {
		// Loads title, class title, initial values and dynamic selector definitions for the
		// current panel type; the result is also kept in the field for later CSV file names.
		painelFichasQuadrosItensDTO = painelFichasQuadroService.loadPainelQuadroRelatorioFichas(painelQuadroSistema());

		final DimensaoMunicipioTypedComboPresenterImpl dimensaoMunicipioTypedComboPresenter = new DimensaoMunicipioTypedComboPresenterImpl();
		final DimensaoUnidadeSaudeTypedComboPresenterImpl dimensaoUnidadeSaudeTypedComboPresenter = new DimensaoUnidadeSaudeTypedComboPresenterImpl();
		final DimensaoEquipeTypedComboPresenterImpl dimensaoEquipeTypedComboPresenter = new DimensaoEquipeTypedComboPresenterImpl();
		final DimensaoProfissionalTypedComboPresenterImpl dimensaoProfissionalTypedComboPresenter = new DimensaoProfissionalTypedComboPresenterImpl();
		final DimensaoGrupoCboTypedComboPresenter dimensaoGrupoCboTypedComboPresenter = new DimensaoGrupoCboTypedComboPresenterImpl();
		// The selector definitions are copied into a new LinkedList before being handed to the
		// dynamic selector combo, so the combo works on its own list instance.
		final DynamicSelectorTypedComboPresenterImpl dynamicSelectorTypedComboPresenterImpl = new DynamicSelectorTypedComboPresenterImpl(
				new LinkedList<>(painelFichasQuadrosItensDTO.getSeletorDefinitions()));

		viewParameters = new RelatorioFichasProducaoAnaliticoViewParameters();
		viewParameters.setTitle(painelFichasQuadrosItensDTO.getTitle());
		viewParameters.setTituloClasse(painelFichasQuadrosItensDTO.getQuadrosClassTitle());
		viewParameters.setInitialValues(painelFichasQuadrosItensDTO.getInitialValues());
		viewParameters.setDimensaoMunicipioTypedComboPresenter(dimensaoMunicipioTypedComboPresenter);
		viewParameters.setDimensaoUnidadeSaudeTypedComboPresenter(dimensaoUnidadeSaudeTypedComboPresenter);
		viewParameters.setDimensaoEquipeTypedComboPresenter(dimensaoEquipeTypedComboPresenter);
		viewParameters.setDimensaoProfissionalTypedComboPresenter(dimensaoProfissionalTypedComboPresenter);
		viewParameters.setDimensaoGrupoCboTypedComboPresenter(dimensaoGrupoCboTypedComboPresenter);
		viewParameters.setDynamicSelectorTypedComboPresenter(dynamicSelectorTypedComboPresenterImpl);
		// Each filter flag is true only when the user can access the matching resource for this
		// panel type; a false flag means setDefaultValuesSelector later forces that filter to the
		// user's own municipality, unit, team or professional.
		viewParameters.setFiltraMunicipio(
				AccessControl.canAccess(userPrincipal, pathPermissaoMunicipio(), Action.ACCESS));
		viewParameters.setFiltraUnidadeSaude(
				AccessControl.canAccess(userPrincipal, pathPermissaoUnidadeSaude(), Action.ACCESS));
		viewParameters
				.setFiltraIne(AccessControl.canAccess(userPrincipal, pathPermissaoEquipe(), Action.ACCESS));
		viewParameters.setFiltraProfissional(
				AccessControl.canAccess(userPrincipal, pathPermissaoProfissional(), Action.ACCESS));
		viewParameters.setFiltraCategoriaProfissional(
				AccessControl.canAccess(userPrincipal, pathPermissaoCategoriaProfissional(), Action.ACCESS));
		// seta uf, cidade, unidade saúde, equipe, profissional
		String sigla = null;
		if (userPrincipal.getAcesso().getUfSigla() != null) {
			sigla = userPrincipal.getAcesso().getUfSigla();
			viewParameters.getDimensaoMunicipioTypedComboPresenter().setUnidadeFederacao(sigla);
		}
		// When the access is bound to a municipality, its IBGE code narrows the municipality,
		// health unit, team and professional combos at once, so the user only sees choices inside
		// that municipality.
		if (userPrincipal.getAcesso().getMunicipioId() != null) {
			final String codIbge = userPrincipal.getAcesso().getMunicipioIbge();
			viewParameters.getDimensaoMunicipioTypedComboPresenter().setUnidadeFederacao(sigla);
			viewParameters.getDimensaoMunicipioTypedComboPresenter().setCodigoIbge(codIbge);
			viewParameters.getDimensaoUnidadeSaudeTypedComboPresenter().setCodigoIbge(codIbge);
			viewParameters.getDimensaoEquipeTypedComboPresenter().setCodigoIbge(codIbge);
			viewParameters.getDimensaoProfissionalTypedComboPresenter().setCodigoIbge(codIbge);
		}
		// A CNES on the access narrows the unit, team and professional combos further; the
		// municipality combo keeps only the IBGE filter.
		if (userPrincipal.getAcesso().getUnidadeSaudeCnes() != null) {
			final String cnes = userPrincipal.getAcesso().getUnidadeSaudeCnes();
			viewParameters.getDimensaoUnidadeSaudeTypedComboPresenter().setCnes(cnes);
			viewParameters.getDimensaoEquipeTypedComboPresenter().setCnes(cnes);
			viewParameters.getDimensaoProfissionalTypedComboPresenter().setCnes(cnes);
		}
		// The production-type choice appears only for a LOTACAO access without permission to see
		// all professionals. For example, a LOTACAO user with a team gets the control enabled and
		// defaulting to MINHA_EQUIPE; without a team it is disabled and fixed to MINHAS_PRODUCOES.
		// Any other access hides and disables it.
		if (!viewParameters.isFiltraProfissional()
				&& userPrincipal.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
			viewParameters.setVisibleTipoProducao(true);
			final boolean selecionaTipoProducao = userPrincipal.getAcesso().getEquipeId() != null;
			viewParameters.setEnableTipoProducao(selecionaTipoProducao);
			viewParameters.setTipoProducaoDefaultValue(
					selecionaTipoProducao ? TipoProducao.MINHA_EQUIPE : TipoProducao.MINHAS_PRODUCOES);
		} else {
			viewParameters.setEnableTipoProducao(false);
			viewParameters.setVisibleTipoProducao(false);
		}

		// Help text is chosen per panel type by RelatorioProducaoHelpers.
		viewParameters.setTextHelper(new RelatorioProducaoHelpers().getHelper(painelQuadroSistema()));

		return viewParameters;
	}

	@Override
	public void goToSerieHistorica() {
		BasePath<RelatoriosMenuProducaoPath, ?> path = null;
		switch (this.path.getPainelFichasQuadroTypes()) {
		case ATENDIMENTO_DOMICILIAR:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaAtendimentoDomiciliarPath();
			break;
		case ATENDIMENTO_INDIVIDUAL:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaAtendimentoIndividualPath();
			break;
		case ATENDIMENTO_ODONTOLOGICO:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaAtendimentoOdontologicoPath();
			break;
		case ATIVIDADE_COLETIVA:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaAtividadeColetivaPath();
			break;
		case AVALIACAO_ELEGIBILIDADE:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaAvaliacaoElegibilidadePath();
			break;
		case MARCADORES_CONSUMO_ALIMENTAR:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaMarcadoresConsumoPath();
			break;
		case PROCEDIMENTO_CONSOLIDADOS:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaProcedimentosConsolidadosPath();
			break;
		case PROCEDIMENTO_INDIVIDUALIZADO:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaProcedimentosIndividualizadosPath();
			break;
		case RESUMO_PRODUCAO:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaResumoProducaoPath();
			break;
		case COMPLEMENTAR_ZIKA:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaSindromeZikaMicroPath();
			break;
		case VACINACAO:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaVacinacaoPath();
			break;
		case VISITA_DOMICILIAR:
			path = this.path.getParent().getRelatorioFichaProducaoHistoricaVisitaDomiciliarPath();
			break;
		// Panel types without a historical page, such as CADASTRO_DOMICILIAR and
		// CADASTRO_INDIVIDUAL, fall through here and leave path null.
		default:
			break;
		}
		// Any Throwable from building the URL or navigating is reported through
		// Alert.funcionalidadeNaoAcessivel instead of propagating to the caller.
		try {
			final WebFlowURL targetUrl = path.newURL(app);
			app.go(targetUrl, true);
		} catch (final Throwable e) {
			Alert.funcionalidadeNaoAcessivel(app, e);
		}

	}

	/**
	 * Both print actions share doPrintReport and differ only in the QuadroType that later decides
	 * how renderReport delivers the bytes.
	 */
	@Override
	public void printPdf(final RelatorioFichaSeletor selectors) {
		doPrintReport(selectors, QuadroType.JASPER_REPORTS_PDF);

	}

	@Override
	public void printCsv(RelatorioFichaSeletor selectors) {
		doPrintReport(selectors, QuadroType.CSV_FILE);
	}

	/**
	 * Maps the panel type to its all-professionals permission resource. Production panels map
	 * under relatorios.producao, while the two CADASTRO types map under relatorios.consolidados;
	 * any unlisted type returns null.
	 */
	protected SimpleResource pathPermissaoProfissional() {
		switch (painelQuadroSistema()) {
		case ATENDIMENTO_DOMICILIAR:
			return Resources.relatorios.producao.atendimentoDomiciliar.todosProfissionais;
		case ATENDIMENTO_INDIVIDUAL:
			return Resources.relatorios.producao.atendimentoIndividual.todosProfissionais;
		case ATENDIMENTO_ODONTOLOGICO:
			return Resources.relatorios.producao.atendimentoOdontologicoIndividual.todosProfissionais;
		case ATIVIDADE_COLETIVA:
			return Resources.relatorios.producao.atividadeColetiva.todosProfissionais;
		case AVALIACAO_ELEGIBILIDADE:
			return Resources.relatorios.producao.avaliacaoElegibilidadeAdmissao.todosProfissionais;
		case MARCADORES_CONSUMO_ALIMENTAR:
			return Resources.relatorios.producao.marcadoresConsumoAlimentar.todosProfissionais;
		case PROCEDIMENTO_CONSOLIDADOS:
			return Resources.relatorios.producao.procedimentosConsolidados.todosProfissionais;
		case PROCEDIMENTO_INDIVIDUALIZADO:
			return Resources.relatorios.producao.procedimentos.todosProfissionais;
		case RESUMO_PRODUCAO:
			return Resources.relatorios.producao.resumoProducao.todosProfissionais;
		case COMPLEMENTAR_ZIKA:
			return Resources.relatorios.producao.sindromeNeurologicaZikaMicrocefalia.todosProfissionais;
		case VACINACAO:
			return Resources.relatorios.producao.vacinacao.todosProfissionais;
		case VISITA_DOMICILIAR:
			return Resources.relatorios.producao.visitaDomiciliar.todosProfissionais;
		case CADASTRO_DOMICILIAR:
			return Resources.relatorios.consolidados.cadastroDomiciliarTerritorial.todosProfissionais;
		case CADASTRO_INDIVIDUAL:
			return Resources.relatorios.consolidados.cadastroIndividual.todosProfissionais;
		default:
			break;
		}
		return null;
	}

	/**
	 * Same mapping pattern as pathPermissaoProfissional, returning the all-teams resource that
	 * getViewParameters turns into the team filter flag.
	 */
	protected Resource pathPermissaoEquipe() {
		switch (painelQuadroSistema()) {
		case ATENDIMENTO_DOMICILIAR:
			return Resources.relatorios.producao.atendimentoDomiciliar.todasEquipes;
		case ATENDIMENTO_INDIVIDUAL:
			return Resources.relatorios.producao.atendimentoIndividual.todasEquipes;
		case ATENDIMENTO_ODONTOLOGICO:
			return Resources.relatorios.producao.atendimentoOdontologicoIndividual.todasEquipes;
		case ATIVIDADE_COLETIVA:
			return Resources.relatorios.producao.atividadeColetiva.todasEquipes;
		case AVALIACAO_ELEGIBILIDADE:
			return Resources.relatorios.producao.avaliacaoElegibilidadeAdmissao.todasEquipes;
		case MARCADORES_CONSUMO_ALIMENTAR:
			return Resources.relatorios.producao.marcadoresConsumoAlimentar.todasEquipes;
		case PROCEDIMENTO_CONSOLIDADOS:
			return Resources.relatorios.producao.procedimentosConsolidados.todasEquipes;
		case PROCEDIMENTO_INDIVIDUALIZADO:
			return Resources.relatorios.producao.procedimentos.todasEquipes;
		case RESUMO_PRODUCAO:
			return Resources.relatorios.producao.resumoProducao.todasEquipes;
		case COMPLEMENTAR_ZIKA:
			return Resources.relatorios.producao.sindromeNeurologicaZikaMicrocefalia.todasEquipes;
		case VACINACAO:
			return Resources.relatorios.producao.vacinacao.todasEquipes;
		case VISITA_DOMICILIAR:
			return Resources.relatorios.producao.visitaDomiciliar.todasEquipes;
		case CADASTRO_DOMICILIAR:
			return Resources.relatorios.consolidados.cadastroDomiciliarTerritorial.todasEquipes;
		case CADASTRO_INDIVIDUAL:
			return Resources.relatorios.consolidados.cadastroIndividual.todasEquipes;
		default:
			break;
		}

		return null;
	}

	/**
	 * Resolves the health-unit permission resource per panel type; its result decides whether the
	 * unit filter is user-selectable or forced from the access.
	 */
	protected Resource pathPermissaoUnidadeSaude() {
		switch (painelQuadroSistema()) {
		case ATENDIMENTO_DOMICILIAR:
			return Resources.relatorios.producao.atendimentoDomiciliar.unidadeSaude;
		case ATENDIMENTO_INDIVIDUAL:
			return Resources.relatorios.producao.atendimentoIndividual.unidadeSaude;
		case ATENDIMENTO_ODONTOLOGICO:
			return Resources.relatorios.producao.atendimentoOdontologicoIndividual.unidadeSaude;
		case ATIVIDADE_COLETIVA:
			return Resources.relatorios.producao.atividadeColetiva.unidadeSaude;
		case AVALIACAO_ELEGIBILIDADE:
			return Resources.relatorios.producao.avaliacaoElegibilidadeAdmissao.unidadeSaude;
		case MARCADORES_CONSUMO_ALIMENTAR:
			return Resources.relatorios.producao.marcadoresConsumoAlimentar.unidadeSaude;
		case PROCEDIMENTO_CONSOLIDADOS:
			return Resources.relatorios.producao.procedimentosConsolidados.unidadeSaude;
		case PROCEDIMENTO_INDIVIDUALIZADO:
			return Resources.relatorios.producao.procedimentos.unidadeSaude;
		case RESUMO_PRODUCAO:
			return Resources.relatorios.producao.resumoProducao.unidadeSaude;
		case COMPLEMENTAR_ZIKA:
			return Resources.relatorios.producao.sindromeNeurologicaZikaMicrocefalia.unidadeSaude;
		case VACINACAO:
			return Resources.relatorios.producao.vacinacao.unidadeSaude;
		case VISITA_DOMICILIAR:
			return Resources.relatorios.producao.visitaDomiciliar.unidadeSaude;
		case CADASTRO_DOMICILIAR:
			return Resources.relatorios.consolidados.cadastroDomiciliarTerritorial.unidadeSaude;
		case CADASTRO_INDIVIDUAL:
			return Resources.relatorios.consolidados.cadastroIndividual.unidadeSaude;
		default:
			break;
		}
		return null;
	}

	/**
	 * Resolves the municipality permission resource per panel type; without access to it,
	 * setDefaultValuesSelector looks up the user's own municipality instead.
	 */
	protected Resource pathPermissaoMunicipio() {
		switch (painelQuadroSistema()) {
		case ATENDIMENTO_DOMICILIAR:
			return Resources.relatorios.producao.atendimentoDomiciliar.municipio;
		case ATENDIMENTO_INDIVIDUAL:
			return Resources.relatorios.producao.atendimentoIndividual.municipio;
		case ATENDIMENTO_ODONTOLOGICO:
			return Resources.relatorios.producao.atendimentoOdontologicoIndividual.municipio;
		case ATIVIDADE_COLETIVA:
			return Resources.relatorios.producao.atividadeColetiva.municipio;
		case AVALIACAO_ELEGIBILIDADE:
			return Resources.relatorios.producao.avaliacaoElegibilidadeAdmissao.municipio;
		case MARCADORES_CONSUMO_ALIMENTAR:
			return Resources.relatorios.producao.marcadoresConsumoAlimentar.municipio;
		case PROCEDIMENTO_CONSOLIDADOS:
			return Resources.relatorios.producao.procedimentosConsolidados.municipio;
		case PROCEDIMENTO_INDIVIDUALIZADO:
			return Resources.relatorios.producao.procedimentos.municipio;
		case RESUMO_PRODUCAO:
			return Resources.relatorios.producao.resumoProducao.municipio;
		case COMPLEMENTAR_ZIKA:
			return Resources.relatorios.producao.sindromeNeurologicaZikaMicrocefalia.municipio;
		case VACINACAO:
			return Resources.relatorios.producao.vacinacao.municipio;
		case VISITA_DOMICILIAR:
			return Resources.relatorios.producao.visitaDomiciliar.municipio;
		case CADASTRO_DOMICILIAR:
			return Resources.relatorios.consolidados.cadastroDomiciliarTerritorial.municipio;
		case CADASTRO_INDIVIDUAL:
			return Resources.relatorios.consolidados.cadastroIndividual.municipio;
		default:
			break;
		}
		return null;
	}

	/**
	 * The category permission is a child of the all-professionals resource for the same panel
	 * type, so both use the same case list.
	 */
	@Override
	public Resource pathPermissaoCategoriaProfissional() {
		switch (painelQuadroSistema()) {
		case ATENDIMENTO_DOMICILIAR:
			return Resources.relatorios.producao.atendimentoDomiciliar.todosProfissionais.categoriaProfissional;
		case ATENDIMENTO_INDIVIDUAL:
			return Resources.relatorios.producao.atendimentoIndividual.todosProfissionais.categoriaProfissional;
		case ATENDIMENTO_ODONTOLOGICO:
			return Resources.relatorios.producao.atendimentoOdontologicoIndividual.todosProfissionais.categoriaProfissional;
		case ATIVIDADE_COLETIVA:
			return Resources.relatorios.producao.atividadeColetiva.todosProfissionais.categoriaProfissional;
		case AVALIACAO_ELEGIBILIDADE:
			return Resources.relatorios.producao.avaliacaoElegibilidadeAdmissao.todosProfissionais.categoriaProfissional;
		case MARCADORES_CONSUMO_ALIMENTAR:
			return Resources.relatorios.producao.marcadoresConsumoAlimentar.todosProfissionais.categoriaProfissional;
		case PROCEDIMENTO_CONSOLIDADOS:
			return Resources.relatorios.producao.procedimentosConsolidados.todosProfissionais.categoriaProfissional;
		case PROCEDIMENTO_INDIVIDUALIZADO:
			return Resources.relatorios.producao.procedimentos.todosProfissionais.categoriaProfissional;
		case RESUMO_PRODUCAO:
			return Resources.relatorios.producao.resumoProducao.todosProfissionais.categoriaProfissional;
		case COMPLEMENTAR_ZIKA:
			return Resources.relatorios.producao.sindromeNeurologicaZikaMicrocefalia.todosProfissionais.categoriaProfissional;
		case VACINACAO:
			return Resources.relatorios.producao.vacinacao.todosProfissionais.categoriaProfissional;
		case VISITA_DOMICILIAR:
			return Resources.relatorios.producao.visitaDomiciliar.todosProfissionais.categoriaProfissional;
		case CADASTRO_DOMICILIAR:
			return Resources.relatorios.consolidados.cadastroDomiciliarTerritorial.todosProfissionais.categoriaProfissional;
		case CADASTRO_INDIVIDUAL:
			return Resources.relatorios.consolidados.cadastroIndividual.todosProfissionais.categoriaProfissional;
		default:
			break;
		}
		return null;
	}

	@Override
	public PainelFichasQuadroTypes painelQuadroSistema() {
		return path.getPainelFichasQuadroTypes();
	}

	/**
	 * Order matters: defaults are filled from the user's access before validation, so forced
	 * filters are already present when checkForm runs. Both consumers are subscribed before the
	 * job starts, so a listener exists when results are published.
	 */
	private void doPrintReport(final RelatorioFichaSeletor selectors, final QuadroType quadroType) {
		try {
			setDefaultValuesSelector(selectors);
			// Valida campos do seletor
			RelatorioFichaSeletorValidator.newInstance().checkForm(selectors);

			// The job key holds only the user id, so one user can have one report job registered
			// at a time; a second start raises JobAlreadyStartedException.
			final RelatorioFichasAsyncKey key = new RelatorioFichasAsyncKey(
					((UserPrincipal) app.getSubject()).getUsuario().getId());
			subscribe = asyncJobManager.subscribe(key, createCallback(quadroType));

			final RelatorioArquivoAsyncKey arquivoKey = new RelatorioArquivoAsyncKey(
					((UserPrincipal) app.getSubject()).getUsuario().getId());
			subscribeArquivo = asyncJobManager.subscribe(arquivoKey, createArquivoCallback());

			relatorioFichasAsyncService.startAndRegisterJob(
					new RelatorioFichasDto(painelQuadroSistema(), quadroType, selectors), key);

		} catch (JobAlreadyStartedException e) {
			// A running job is reported as a plain notice, while every other failure, including
			// ETL lookup and validator errors, goes to notificaValidacao.
			view.notifica("Serviço de geração do relatório já iniciado.", e.getMessage());
		} catch (Exception e) {
			view.notificaValidacao(e);
		}
	}

	/**
	 * Builds the handler for the report job result, capturing the requested QuadroType so the
	 * callback knows whether to deliver PDF or CSV.
	 */
	private AsyncCallback<RelatorioFichasAsyncMessage> createCallback(final QuadroType quadroType) {
		return (callbackMessage) -> {
			// The handling runs inside app.sync, and every view call for the result happens within
			// it.
			app.sync(() -> {
				try {
					// A message carrying an exception shows its text in an attention dialog
					// instead of rendering a report.
					if (callbackMessage.getException() != null) {
						view.showDialogAtencao(callbackMessage.getException().getMessage());
					} else {
						renderReport(quadroType, callbackMessage.getReport());
					}
				} finally {
					closeSubscribe();
					closeSubscribeArquivo();
				}
				// Placed after the finally block, this runs only when rendering completed without
				// an exception.
				view.disableLooadingButtons();
			});
		};
	}

	/**
	 * Each temporary-file message reloads the last five files using the user id and identifier
	 * carried in the message, not the ones of this presenter.
	 */
	private AsyncCallback<RelatorioArquivoAsyncMessage> createArquivoCallback() {
		return (callbackMessage) -> {
			app.sync(() -> view
					.setArquivos(arquivoService.getUltimosCincoArquivosTemporariosByUsuarioIdAndIdentificador(
							callbackMessage.getIdUsuario(), callbackMessage.getIdentificadorArquivo())));

		};
	}

	/**
	 * Used both for freshly generated reports and for stored files from downloadArquivo.
	 * JASPER_REPORTS_PDF opens a PDF download; every other QuadroType goes through the CSV branch.
	 */
	private void renderReport(QuadroType quadroType, final byte[] report) {

		if (quadroType.equals(QuadroType.JASPER_REPORTS_PDF)) {
			final ByteArrayReportPdf byteArrayReportPdf = new ByteArrayReportPdf(report);
			view.downloadReport(byteArrayReportPdf);
		} else {
			// The CSV downloader streams the byte array directly to the HTTP response, with its
			// length reported as the file size.
			view.downloadCsv(new IPeFileDownloader() {

				@Override
				public void write(final HttpServletRequest request, final HttpServletResponse response)
						throws IOException {
					response.getOutputStream().write(report);
					// Flushing after the write pushes the whole array out before the response
					// handling continues.
					response.getOutputStream().flush();
				}

				@Override
				public String mimeType() {
					return "application/csv";
				}

				@Override
				public long fileSize() {
					return report.length;
				}

				@Override
				public String fileName() {
					// The name is the panel title, a dash, and a 14-digit timestamp in
					// yyyyMMddHHmmss format from the server clock, followed by .csv. It reads
					// painelFichasQuadrosItensDTO, so getViewParameters must have loaded it.
					return painelFichasQuadrosItensDTO.getTitle() + "-"
							+ (new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())) + ".csv";
				}
			});
		}
	}

	/**
	 * Seta valores default do seletor.
	 * 
	 * @param selector
	 * @throws ETLException
	 */
	public void setDefaultValuesSelector(final RelatorioFichaSeletor selector) throws ETLException {
		// Every selector is tagged with the current access id regardless of filters.
		selector.setAtorPapelId(userPrincipal.getAcesso().getId());

		// An unselected municipality falls back to the access's IBGE code and UF name when the
		// access has a municipality.
		if (selector.getIdDimMunicipio() == null && userPrincipal.getAcesso().getMunicipioId() != null) {
			selector.setCodigoIbge(userPrincipal.getAcesso().getMunicipioIbge());
			selector.setNomeUnidadeFederacao(userPrincipal.getAcesso().getUfNome());
		}
		// The UF name is then set from the access unconditionally, so it ends up as the access's
		// UF name whatever the branch above did.
		selector.setNomeUnidadeFederacao(userPrincipal.getAcesso().getUfNome());
		selector.setUsuarioNome(userPrincipal.getUsuario().getNome());

		// Without municipality permission, the user's municipality is forced: its IBGE code is
		// resolved to a dimension id, and a null id stops the report with ETLValidacaoException.
		if (!viewParameters.isFiltraMunicipio() && userPrincipal.getAcesso().getMunicipioId() != null) {
			final Long idMunicipio = dimensaoMunicipioService.lookup(userPrincipal.getAcesso().getMunicipioIbge());
			selector.setIdDimMunicipio(idMunicipio);
			selector.setMunicipioNome(userPrincipal.getAcesso().getMunicipioNome());
			if (idMunicipio == null) {
				throw new ETLValidacaoException("Não existem dados para gerar este relatório.");
			}
		}

		// A LOTACAO access without unit permission is pinned to its own unit by CNES lookup. A
		// missing dimension row aborts the print with the same no-data message.
		if (!viewParameters.isFiltraUnidadeSaude()
				&& userPrincipal.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
			final Long idUnidadeSaude = dimensaoUnidadeSaudeService
					.lookup(userPrincipal.getAcesso().getUnidadeSaudeCnes());
			selector.setIdDimUnidadeSaude(idUnidadeSaude);
			selector.setUnidadeSaudeNome(userPrincipal.getAcesso().getUnidadeSaudeNome());
			selector.setNomeUnidadeFederacao(userPrincipal.getAcesso().getUfNome());
			if (idUnidadeSaude == null) {
				throw new ETLValidacaoException("Não existem dados para gerar este relatório.");
			}
		}

		// A LOTACAO access without team permission is pinned to its team's INE. With no INE the
		// literal "-" is searched instead, and if that finds nothing the method throws.
		if (!viewParameters.isFiltraIne()
				&& userPrincipal.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
			String codigoIne = null;
			if (userPrincipal.getAcesso().getEquipeIne() != null) {
				codigoIne = userPrincipal.getAcesso().getEquipeIne();
				selector.setEquipeNome(userPrincipal.getAcesso().getEquipeNome());
			}
			Long idEquipe = null;
			String descricao = null;
			if (codigoIne == null) {
				codigoIne = "-";
			}
			final DimensaoEquipeSearchSeletor seletor = new DimensaoEquipeSearchSeletor();
			seletor.setIne(codigoIne);

			// Only the first row of a one-item page is read, so when several teams match the INE
			// the first returned one is used.
			final PageDTO<DimensaoEquipeSearchDTO> loadPage = dimensaoEquipeService.loadPage(seletor, 0, 1);
			if (!loadPage.items.isEmpty()) {
				final DimensaoEquipeSearchDTO dimensaoEquipeSearchDTO = loadPage.items.get(0);
				idEquipe = dimensaoEquipeSearchDTO.getId();
				descricao = dimensaoEquipeSearchDTO.getNome();
			}
			if (idEquipe == null) {
				throw new ETLException("Não existem dados para gerar este relatório.");
			}

			selector.setIdDimEquipe(idEquipe);
			// The team name shown on the report is rebuilt from the INE and the description found
			// in the dimension, replacing the name set from the access above.
			selector.setEquipeNome(EquipeFormatter.formatEquipe(codigoIne, descricao));

		}

		// Only when the user cannot filter professionals and the production type is
		// MINHAS_PRODUCOES is the report limited to the user. The value is the default set in
		// getViewParameters or the one passed to notifyTipoProducao.
		if (!viewParameters.isFiltraProfissional()
				&& viewParameters.getTipoProducaoDefaultValue() == TipoProducao.MINHAS_PRODUCOES) {
			// All CNS numbers in the user's history are looked up, so production recorded under
			// any of them is included; an empty list or no matching dimension ids throws.
			final List<String> cnsProfissional = userPrincipal.getUsuario().getHistoricoCns();
			final String cboProfissional = userPrincipal.getAcesso().getCboCodigo2002();
			final String cboNome = userPrincipal.getAcesso().getCboNome();

			final List<Long> idDimProfissional = new ArrayList<Long>();
			if (CollectionUtils.isNotEmpty(cnsProfissional)) {
				idDimProfissional.addAll(dimensaoProfissionalService.lookup(cnsProfissional));
			}
			if (idDimProfissional.isEmpty()) {
				throw new ETLException("Não existem dados para gerar este relatório.");
			}

			// A missing CBO code on the access, or a code with no dimension row, also aborts the
			// report.
			Long idDimCbo = null;
			if (cboProfissional != null) {
				idDimCbo = dimensaoCboService.lookup(cboProfissional);
			}
			if (idDimCbo == null) {
				throw new ETLException("Não existem dados para gerar este relatório.");
			}
			selector.setIdDimProfissional(idDimProfissional);
			selector.setIdDimCbo(idDimCbo);
			// For example, history [A, B] with user name N yields "A, B - N", and a CBO code C
			// with name D yields "C - D".
			selector.setProfissionalNomeComCns(String.join(", ", cnsProfissional) + " - " + userPrincipal.getUsuario().getNome());
			selector.setCboNome(cboProfissional + " - " + cboNome);
		}
		// When the user may filter professionals and picked one, that CNS is expanded to the
		// professional's CNS history before the dimension lookup. Here an empty result is stored
		// as is rather than thrown.
		if (viewParameters.isFiltraProfissional() && StringUtils.isNotBlank(selector.getProfissionalCns())) {
			final List<String> cnsProfissional = profissionalService
					.getHistoricoCnsProfissionalByCns(selector.getProfissionalCns());

			final List<Long> idDimProfissional = new ArrayList<Long>();
			if (CollectionUtils.isNotEmpty(cnsProfissional)) {
				idDimProfissional.addAll(dimensaoProfissionalService.lookup(cnsProfissional));
			}
			selector.setIdDimProfissional(idDimProfissional);
			// The chosen display name gets the history prefixed, so history [A, B] and name "N"
			// become "A, B - N".
			selector.setProfissionalNomeComCns(String.join(", ", cnsProfissional) + " - " + selector.getProfissionalNomeComCns());
		}
	}

	@Override
	public void notifyTipoProducao(final TipoProducao tipoProducao) {
		viewParameters.setTipoProducaoDefaultValue(tipoProducao);

	}

	@Override
	public TypedComboPresenter<?> getTypedComboPresenter(final DynamicSelector<?> selector) {
		// CIAP and CID selectors are tested before the generic dynamic dimension type and get the
		// formatted combo. The cast goes through Object, so it is checked only at run time.
		if (selector instanceof DynamicSelectorCiap || selector instanceof DynamicSelectorCid) {
			return new DimensaoDinamicaFormatadoTypedComboPresenterImpl((DynamicSelectorDimenssaoDinamica) (Object) selector);
		} else if (selector instanceof DynamicSelectorImunobiologico) {
			return new DimensaoImunobiologicoTypedComboPresenterImpl((DynamicSelectorImunobiologico) (Object) selector);
		} else if (selector instanceof DynamicSelectorDimenssaoEstatica) {
			return new DimensaoEstaticaSearchDtoTypedComboPresenterImpl((DynamicSelectorDimenssaoEstatica) (Object) selector);
		} else if (selector instanceof DynamicSelectorProcedimento) {
			return new DimensaoProcedimentoTypedComboPresenterImpl((DynamicSelectorProcedimento) (Object) selector);
		} else if (selector instanceof DynamicSelectorDimenssaoDinamica) {
			return new DimensaoDinamicaSearchDtoTypedComboPresenterImpl((DynamicSelectorDimenssaoDinamica) (Object) selector);
		} else if (selector instanceof DynamicSelectorDimenssaoInFactDinamica) {
			return new DimensaoInFactDinamicaSearchDtoTypedComboPresenterImpl(
					(DynamicSelectorDimenssaoInFactDinamica) (Object) selector);
		}
		return null;
	}

	@Override
	public void release() {
		super.release();
		closeSubscribe();
		closeSubscribeArquivo();
	}

	/**
	 * Closes and clears the field, so repeated calls from the callback and from release are
	 * harmless.
	 */
	private void closeSubscribe() {
		if (subscribe != null) {
			subscribe.close();
			subscribe = null;
		}
	}

	/**
	 * Same null guard as closeSubscribe for the file-list consumer.
	 */
	private void closeSubscribeArquivo() {
		if (subscribeArquivo != null) {
			subscribeArquivo.close();
			subscribeArquivo = null;
		}
	}

	@Override
	public void downloadArquivo(Long idArquivo) {
		ArquivoTemporarioFormatoDto arquivo = arquivoService.getArquivoTemporario(idArquivo);
		renderReport(RelatorioArquivoConverter.getTypeByFormatArquivo(arquivo.getFormato()), arquivo.getArquivo());
	}
}
