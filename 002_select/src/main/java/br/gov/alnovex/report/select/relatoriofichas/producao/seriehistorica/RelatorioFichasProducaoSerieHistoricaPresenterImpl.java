/*
 * Drives the historical-series production report screen for one panel type, which it reads from
 * the navigation path. getViewParameters loads the panel definition and builds the filter combo
 * presenters. It also works out filter visibility, detail levels and the production-type default
 * from the user's permissions and role. afterInitialize presets a twelve-month period and lists
 * recent generated files. Printing fills the selector with values forced by the user's access,
 * validates it, subscribes two async listeners keyed by the user id and starts a background job;
 * the report callback downloads the result and closes both listeners. getViewParameters must run
 * before printing, because it sets viewParameters and painelFichasQuadrosItensDTO, which later
 * calls read.
 */
package br.gov.alnovex.report.select.relatoriofichas.producao.seriehistorica;

import br.gov.braretro.common.enums.accesscontrol.Action;
import br.gov.braretro.common.utils.date.EsusDataUtil;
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
import br.gov.alnovex.report.business.api.etl.ReportEtlDadosProcessamentoService;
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
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaDto;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaSeletor;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaSeletor.NivelDetalhe;
import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchSeletor;
import br.gov.alnovex.report.menus.RelatoriosMenuProducaoPath;
import br.gov.alnovex.report.relatoriofichas.seriehistorica.RelatorioFichasProducaoSerieHistoricaPresenter;
import br.gov.alnovex.report.relatoriofichas.seriehistorica.RelatorioFichasProducaoSerieHistoricaView;
import br.gov.alnovex.report.relatoriofichas.seriehistorica.RelatorioFichasProducaoSerieHistoricaViewParameters;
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
import br.gov.alnovex.report.user.validator.relatoriofichaseletor.RelatorioProducaoSerieHistoricaSeletorValidator;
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
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The view, path and view-parameter type arguments tie this presenter to the historical-series
 * screen; the path also carries the panel type that every switch below depends on.
 */
public class RelatorioFichasProducaoSerieHistoricaPresenterImpl extends ErpBasePresenterImpl<RelatorioFichasProducaoSerieHistoricaView, RelatorioFichaProducaoSerieHistoricaPath, RelatorioFichasProducaoSerieHistoricaViewParameters> implements RelatorioFichasProducaoSerieHistoricaPresenter {

    /**
     * Supplies the panel definition (title, class title, dynamic selector definitions) that
     * getViewParameters keeps in painelFichasQuadrosItensDTO.
     */
    @Autowired
    private PainelFichasQuadroService           painelFichasQuadroService;

    /**
     * Resolves the user's municipality IBGE code to a dimension id when the municipality filter is
     * not offered.
     */
    @Autowired
    private DimensaoMunicipioService            dimensaoMunicipioService;

    @Autowired
    private DimensaoUnidadeSaudeService         dimensaoUnidadeSaudeService;

    @Autowired
    private DimensaoEquipeService               dimensaoEquipeService;

    @Autowired
    private DimensaoProfissionalService         dimensaoProfissionalService;

    @Autowired
    private DimensaoCboService                  dimensaoCboService;

    /**
     * Gives the first processed time-dimension key, which sets the earliest selectable year.
     */
    @Autowired
    private ReportEtlDadosProcessamentoService  reportEtlDadosProcessamentoService;

    /**
     * Starts the background series-history job with the DTO built in doPrintReport.
     */
    @Autowired
    private RelatorioFichasAsyncService         relatorioFichasAsyncService;

    /**
     * Registers the listeners for job results and file updates; each returns a consumer that must
     * be closed.
     */
    @Autowired
    private AsyncJobManager                     asyncJobManager;

    /**
     * Lists the user's recent generated files and loads a stored file for downloadArquivo.
     */
    @Autowired
    private ArquivoTemporarioService            arquivoService;

    /**
     * Expands a chosen professional's CNS into that professional's CNS history before the
     * dimension lookup.
     */
    @Autowired
    private ProfissionalService                 profissionalService;

    /**
     * Open listener for the report job, set in doPrintReport and reset to null by closeSubscribe;
     * null means no job is being watched.
     */
    private AsyncJobConsumer                    subscribe;

    /**
     * Open listener for file-list updates, with the same lifecycle as subscribe, closed together
     * with it.
     */
    private AsyncJobConsumer                    subscribeArquivo;

    /**
     * Logged-in principal, read once when the presenter is created; every permission check and
     * forced filter below uses its access data.
     */
    private UserPrincipal                              userData            = (UserPrincipal) app.getSubject();

    private DimensaoMunicipioTypedComboPresenterImpl   dimensaoMunicipioTypedComboPresenter;

    private DimensaoUnidadeSaudeTypedComboPresenterImpl dimensaoUnidadeSaudeTypedComboPresenter;

    private DimensaoEquipeTypedComboPresenterImpl      dimensaoEquipeTypedComboPresenter;

    /**
     * Built in getViewParameters; setDefaultValuesSelector and notifyTipoProducao read and change
     * it afterwards, so they need it to exist.
     */
    private RelatorioFichasProducaoSerieHistoricaViewParameters viewParameters;

    private DimensaoProfissionalTypedComboPresenterImpl dimensaoProfissionalTypedComboPresenter;

    private DynamicSelectorTypedComboPresenterImpl dynamicSelectorTypedComboPresenterImpl;

    private DimensaoGrupoCboTypedComboPresenter dimensaoGrupoCboTypedComboPresenter;

    /**
     * Panel definition loaded in getViewParameters; renderReport also uses its title to name CSV
     * downloads.
     */
    private PainelFichasQuadrosItensDTO painelFichasQuadrosItensDTO;

    public RelatorioFichasProducaoSerieHistoricaPresenterImpl(Application app, RelatorioFichaProducaoSerieHistoricaPath path) {
        super(app, path);
    }

    @Override
    public boolean applyParameters(WebFlowURL url, boolean initialization) throws Exception {
        boolean apply = super.applyParameters(url, initialization);
        return apply;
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
    protected RelatorioFichasProducaoSerieHistoricaViewParameters getViewParameters() throws Exception {
        // The panel type comes from the path and selects which permission resources and which
        // definition apply.
        PainelFichasQuadroTypes painelFichasQuadroTypes = painelQuadroSistema();
        painelFichasQuadrosItensDTO = painelFichasQuadroService.loadPainelQuadroRelatorioFichas(painelFichasQuadroTypes);
        dimensaoMunicipioTypedComboPresenter = new DimensaoMunicipioTypedComboPresenterImpl();
        dimensaoUnidadeSaudeTypedComboPresenter = new DimensaoUnidadeSaudeTypedComboPresenterImpl();
        dimensaoEquipeTypedComboPresenter = new DimensaoEquipeTypedComboPresenterImpl();
        dimensaoProfissionalTypedComboPresenter = new DimensaoProfissionalTypedComboPresenterImpl();
        dimensaoGrupoCboTypedComboPresenter = new DimensaoGrupoCboTypedComboPresenterImpl();
        // The selector definitions are put into a new LinkedList, so the dynamic selector combo
        // gets its own list rather than the DTO's.
        dynamicSelectorTypedComboPresenterImpl = new DynamicSelectorTypedComboPresenterImpl(new LinkedList<>(painelFichasQuadrosItensDTO.getSeletorDefinitions()));
        viewParameters = new RelatorioFichasProducaoSerieHistoricaViewParameters();
        viewParameters.setTitle(painelFichasQuadrosItensDTO.getTitle());
        viewParameters.setTituloClasse(painelFichasQuadrosItensDTO.getQuadrosClassTitle());
        viewParameters.setDimensaoMunicipioTypedComboPresenter(dimensaoMunicipioTypedComboPresenter);
        viewParameters.setDimensaoUnidadeSaudeTypedComboPresenter(dimensaoUnidadeSaudeTypedComboPresenter);
        viewParameters.setDimensaoEquipeTypedComboPresenter(dimensaoEquipeTypedComboPresenter);
        viewParameters.setDimensaoEquipeTypedComboPresenter(dimensaoEquipeTypedComboPresenter);
        viewParameters.setDimensaoProfissionalTypedComboPresenter(dimensaoProfissionalTypedComboPresenter);
        viewParameters.setDimensaoGrupoCboTypedComboPresenter(dimensaoGrupoCboTypedComboPresenter);
        viewParameters.setDynamicSelectorTypedComboPresenter(dynamicSelectorTypedComboPresenterImpl);

        // Each resource is picked per panel type by the pathPermissao methods below, so the same
        // user can see different filters on different panels.
        Boolean permissaoMunicipio = AccessControl.canAccess(userData, pathPermissaoMunicipio(), Action.ACCESS);
        Boolean permissaoUnidadeSaude = AccessControl.canAccess(userData, pathPermissaoUnidadeSaude(), Action.ACCESS);
        Boolean permissaoEquipe = AccessControl.canAccess(userData, pathPermissaoEquipe(), Action.ACCESS);
        Boolean permissaoProfissional = AccessControl.canAccess(userData, pathPermissaoProfissional(), Action.ACCESS);
        Boolean permissaoCategoriaProfissional = AccessControl.canAccess(userData, pathPermissaoCategoriaProfissional(), Action.ACCESS);

        viewParameters.setFiltraMunicipio(permissaoMunicipio);
        viewParameters.setFiltraUnidadeSaude(permissaoUnidadeSaude);
        viewParameters.setFiltraEquipe(permissaoEquipe);
        viewParameters.setFiltraProfissional(permissaoProfissional);
        viewParameters.setFiltraCategoriaProfissional(permissaoCategoriaProfissional);
        // Detail-level selector starts enabled and visible with no default; the permission checks
        // below narrow it.
        boolean niveisDetalheEnable = true;
        boolean niveisDetalheVisible = true;
        NivelDetalhe niveisDetalheDefaultValue = null;
        ArrayList<NivelDetalhe> niveisDetalhe = new ArrayList<>();
        // A user who may filter by municipality gets MUNICIPIO as a level, and the selector is
        // then both disabled and hidden.
        if (permissaoMunicipio) {
            niveisDetalhe.add(NivelDetalhe.MUNICIPIO);
            niveisDetalheEnable = false;
            niveisDetalheVisible = false;
        }
        if (permissaoUnidadeSaude) {
            niveisDetalhe.add(NivelDetalhe.UNIDADE_SAUDE);
        }
        if (permissaoEquipe) {
            niveisDetalhe.add(NivelDetalhe.EQUIPE);
        }
        // The professional permission adds both PROFISSIONAL and CATEGORIA_PROFISSIONAL; the
        // separate category permission only drives the category filter flag set above.
        if (permissaoProfissional) {
            niveisDetalhe.add(NivelDetalhe.PROFISSIONAL);
            niveisDetalhe.add(NivelDetalhe.CATEGORIA_PROFISSIONAL);
        }
        // A user bound to a workplace (LOTACAO) who cannot filter by professional never sees the
        // detail-level selector.
        if (!viewParameters.isFiltraProfissional() && userData.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
            niveisDetalheVisible = false;
        }

        // Default level by priority: UNIDADE_SAUDE if allowed, else EQUIPE, else PROFISSIONAL. A
        // user with only the team permission gets EQUIPE; one with none of these gets
        // PROFISSIONAL, whether or not it is in the list.
        if (permissaoUnidadeSaude) {
            niveisDetalheDefaultValue = NivelDetalhe.UNIDADE_SAUDE;
        } else if (permissaoEquipe) {
            niveisDetalheDefaultValue = NivelDetalhe.EQUIPE;
        } else {
            niveisDetalheDefaultValue = NivelDetalhe.PROFISSIONAL;
        }
        viewParameters.setNiveisDetalhe(niveisDetalhe);
        viewParameters.setNiveisDetalheEnable(niveisDetalheEnable);
        // The selector shows only if the permission rules allow it and the panel's series-history
        // configuration enables a detail level.
        viewParameters.setNiveisDetalheVisible(niveisDetalheVisible && painelFichasQuadroTypes.getSerieHistorica().isNivelDetalhe());
        viewParameters.setNiveisDetalheDefaultValue(niveisDetalheDefaultValue);
        // Restricts the municipality combo to the user's federative unit when the access carries
        // one.
        if (userData.getAcesso().getUfSigla() != null) {
            viewParameters.getDimensaoMunicipioTypedComboPresenter().setUnidadeFederacao(userData.getAcesso().getUfSigla());
        }
        // Access tied to a municipality scopes the municipality, unit, team and professional
        // combos to its IBGE code.
        if (userData.getAcesso().getMunicipioId() != null) {
            viewParameters.getDimensaoMunicipioTypedComboPresenter().setUnidadeFederacao(userData.getAcesso().getUfSigla());
            viewParameters.getDimensaoMunicipioTypedComboPresenter().setCodigoIbge(userData.getAcesso().getMunicipioIbge());
            viewParameters.getDimensaoUnidadeSaudeTypedComboPresenter().setCodigoIbge(userData.getAcesso().getMunicipioIbge());
            viewParameters.getDimensaoEquipeTypedComboPresenter().setCodigoIbge(userData.getAcesso().getMunicipioIbge());
            viewParameters.getDimensaoProfissionalTypedComboPresenter().setCodigoIbge(userData.getAcesso().getMunicipioIbge());

        }
        // A workplace-bound access further scopes the unit, team and professional combos to that
        // unit's CNES.
        if (userData.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
            viewParameters.getDimensaoUnidadeSaudeTypedComboPresenter().setCnes(userData.getAcesso().getUnidadeSaudeCnes());
            viewParameters.getDimensaoEquipeTypedComboPresenter().setCnes(userData.getAcesso().getUnidadeSaudeCnes());
            viewParameters.getDimensaoProfissionalTypedComboPresenter().setCnes(userData.getAcesso().getUnidadeSaudeCnes());
        }
        // Tipo produção
        if (!viewParameters.isFiltraProfissional()
                && userData.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)
                ) {
            viewParameters.setVisibleTipoProducao(true);
            boolean selecionaTipoProducao = userData.getAcesso().getEquipeId() != null;
            viewParameters.setEnableTipoProducao(selecionaTipoProducao);
            viewParameters.setTipoProducaoDefaultValue(selecionaTipoProducao ? TipoProducao.MINHA_EQUIPE : TipoProducao.MINHAS_PRODUCOES);
        } else {
            viewParameters.setEnableTipoProducao(false);
            viewParameters.setVisibleTipoProducao(false);
        }
        // Earliest year defaults to the current year and is replaced by the year of the first
        // processed time-dimension key when one exists. For example, a key that converts to a date
        // in year Y makes Y the first year offered.
        Integer anoInicial = Calendar.getInstance().get(Calendar.YEAR);
        Long coDimTempoInicio = reportEtlDadosProcessamentoService.loadSituacao().getCoDimTempoInicio();
        if (coDimTempoInicio != null) {
            anoInicial = EsusDataUtil.getYearFromDate(EsusDataUtil.dimensaoTempoToDate(coDimTempoInicio));
        }
        viewParameters.setAnoInicial(anoInicial.longValue());
        // The helper text is chosen by the same panel type as the rest of the screen.
        viewParameters.setTextHelper(new RelatorioProducaoHelpers().getHelper(painelQuadroSistema()));
        return viewParameters;

    }

    @Override
    protected void afterInitialize() throws Exception {
        // Opens the screen with the last twelve complete months as the period.
        changeValueTipoPeriodo(12);
        // File list is filtered by the user id and by an identifier derived from the panel type,
        // so each panel shows only its own series-history files.
        view.setArquivos(arquivoService.getUltimosCincoArquivosTemporariosByUsuarioIdAndIdentificador(((UserPrincipal) app.getSubject()).getUsuario().getId(), RelatorioArquivoConverter.getIdentificadorArquivoByQuadroSerieHist(painelQuadroSistema())));
    }

    public void goToAnalirico() {
        // Maps the panel type to the matching analytic report path on the parent menu path. Types
        // with no case, such as the two cadastro types, leave path null.
        BasePath path = null;

        switch (this.path.getPainelFichasQuadroTypes()) {
            case ATENDIMENTO_DOMICILIAR:
                // The parent is cast to the production menu path; a failed cast or a null path
                // throws inside the try below, and the catch turns that into the not-accessible
                // alert.
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoAtendimentoDomiciliarPath();
                break;
            case ATENDIMENTO_INDIVIDUAL:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoAtendimentoIndividualPath();
                break;
            case ATENDIMENTO_ODONTOLOGICO:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoAtendimentoOdontologicoPath();
                break;
            case ATIVIDADE_COLETIVA:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoAtividadeColetivaPath();
                break;
            case AVALIACAO_ELEGIBILIDADE:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoAvaliacaoElegibilidadePath();
                break;
            case MARCADORES_CONSUMO_ALIMENTAR:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoMarcadoresConsumoPath();
                break;
            case PROCEDIMENTO_CONSOLIDADOS:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoProcedimentosConsolidadosPath();
                break;
            case PROCEDIMENTO_INDIVIDUALIZADO:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoProcedimentosIndividualizadosPath();
                break;
            case RESUMO_PRODUCAO:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoResumoProducaoPath();
                break;
            case COMPLEMENTAR_ZIKA:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoSindromeZikaMicroPath();
                break;
            case VACINACAO:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoVacinacaoPath();
                break;
            case VISITA_DOMICILIAR:
                path = ((RelatoriosMenuProducaoPath) this.path.getParent()).getRelatorioFichaProducaoAnaliticoVisitaDomiciliarPath();
                break;
        default:
            break;
        }
        // Any Throwable from building or following the URL is reported to the user instead of
        // propagating.
        try {
            WebFlowURL targetUrl = path.newURL(app);
            app.go(targetUrl);
        } catch (Throwable e) {
            Alert.funcionalidadeNaoAcessivel(app, e);
        }
    }

    /**
     * PDF and CSV printing share the same pipeline and differ only in the QuadroType passed to the
     * job and used when rendering.
     */
    public void printPdf(RelatorioProducaoSerieHistoricaSeletor selectors) {
        doPrintReport(selectors, QuadroType.JASPER_REPORTS_PDF);
    }

    public void printCsv(RelatorioProducaoSerieHistoricaSeletor selectors) {
        doPrintReport(selectors, QuadroType.CSV_FILE);
    }

    /**
     * Resource for "all professionals" permission per panel type. The two cadastro types come from
     * the consolidated-report resources, and any other type yields null.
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
                return null;
        }
    }

    /**
     * Same mapping as pathPermissaoProfissional, returning the "all teams" resource for each panel
     * type.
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
                return null;
        }
    }

    /**
     * Same mapping, returning the health-unit resource that controls the unit filter.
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
                return null;
        }
    }

    /**
     * Same mapping, returning the municipality resource; granting it also hides the detail-level
     * selector in getViewParameters.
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
                return null;
        }
    }

    /**
     * Category permission is nested under the "all professionals" resource of each panel type.
     */
    protected Resource pathPermissaoCategoriaProfissional() {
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
                return null;
        }
    }

    /**
     * Reads the panel type from the path on every call; nothing is cached here.
     */
    public PainelFichasQuadroTypes painelQuadroSistema() {
        return ((RelatorioFichaProducaoSerieHistoricaPath) path).getPainelFichasQuadroTypes();
    }

    /**
     * Steps must stay in this order: forced defaults first, so validation sees the final selector;
     * then both listeners; then the job start. Failures in any step end in one of the catches
     * below.
     */
    private void doPrintReport(RelatorioProducaoSerieHistoricaSeletor selectors, QuadroType quadroType) {
        try {
            setDefaultValuesSelector(selectors);
            RelatorioProducaoSerieHistoricaSeletorValidator.newInstance().checkForm(selectors);
            // Both async keys are built from the user id. When the start reports an
            // already-running job for that key, JobAlreadyStartedException is raised and handled
            // separately.
            RelatorioFichasAsyncKey key = new RelatorioFichasAsyncKey(((UserPrincipal) app.getSubject()).getUsuario().getId());
            subscribe = asyncJobManager.subscribe(key, createCallback(quadroType));

            RelatorioArquivoAsyncKey arquivoKey = new RelatorioArquivoAsyncKey(((UserPrincipal) app.getSubject()).getUsuario().getId());
            subscribeArquivo = asyncJobManager.subscribe(arquivoKey, createArquivoCallback());

            // The job receives the output format, the panel type and the completed selector in one
            // DTO.
            relatorioFichasAsyncService.startAndRegisterJobSerieHistorica(new RelatorioProducaoSerieHistoricaDto(quadroType, painelQuadroSistema(), selectors), key);
        } catch (JobAlreadyStartedException e) {
            // An already-running job gets an informative notice rather than a validation message.
            view.notifica("Serviço de geração do relatório já iniciado.", e.getMessage());
        } catch (Exception e) {
            // Everything else, including validator failures and the ETL exceptions thrown by
            // setDefaultValuesSelector when no dimension data exists, is shown as a validation
            // notice.
            view.notificaValidacao(e);
        }
    }

    /**
     * Callback for the report job; it captures the format chosen at print time so the result is
     * rendered as PDF or CSV accordingly.
     */
    private AsyncCallback<RelatorioFichasAsyncMessage> createCallback(final QuadroType quadroType) {
        return callbackMessage -> {
            // View updates run through app.sync, since the callback is invoked by the async job
            // machinery.
            app.sync(()->{
                try {
                    // A job error is shown as a warning dialog; otherwise the returned bytes are
                    // downloaded.
                    if (callbackMessage.getException() != null) {
                        view.showDialogAtencao(callbackMessage.getException().getMessage());
                    } else {
                        renderReport(quadroType, callbackMessage.getReport());
                    }
                } finally {
                    // Fecha o monitoramento das filas.
                    closeSubscribe();
                    // The finally block closes both listeners whether rendering succeeds or
                    // throws, so a finished job leaves no open subscription.
                    closeSubscribeArquivo();
                }
                view.disableLooadingButtons();
            });

        };
    }

    /**
     * Refreshes the file list from the user id and identifier carried by the message. This
     * callback never closes its own listener; the report callback and release do that.
     */
    private AsyncCallback<RelatorioArquivoAsyncMessage> createArquivoCallback() {
        return callbackMessage -> {
            app.sync(()->{
                view.setArquivos(arquivoService.getUltimosCincoArquivosTemporariosByUsuarioIdAndIdentificador(callbackMessage.getIdUsuario(), callbackMessage.getIdentificadorArquivo()));
            });

        };
    }

    /**
     * Shared by the job callback and downloadArquivo. The PDF type is wrapped in a PDF report
     * object; any other type is streamed as a CSV download.
     */
    private void renderReport(QuadroType quadroType, final byte[] report) {
        if (quadroType.equals(QuadroType.JASPER_REPORTS_PDF)) {
            ByteArrayReportPdf byteArrayReportPdf = new ByteArrayReportPdf(report);
            view.downloadReport(byteArrayReportPdf);
        } else {
            view.downloadCsv(new IPeFileDownloader() {

                @Override
                public void write(HttpServletRequest request, HttpServletResponse response) throws IOException {
                    // The CSV bytes are written as is and flushed, and fileSize reports the same
                    // array length.
                    response.getOutputStream().write(report);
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
                    // Name is the panel title, a hyphen, a 14-digit timestamp of the download
                    // moment and ".csv"; this depends on getViewParameters having loaded the panel
                    // definition.
                    return painelFichasQuadrosItensDTO.getTitle() + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".csv";
                }
            });
        }
    }

    /**
     * Fills the selector with filters the user is not allowed to choose, taken from their access.
     * Throws ETL exceptions when the forced municipality, unit, team, professional or CBO has no
     * dimension row, which stops the print before any job starts.
     */
    public void setDefaultValuesSelector(RelatorioProducaoSerieHistoricaSeletor selector) throws ETLException {
        // The role id always comes from the current access, overriding anything the view set.
        selector.setAtorPapelId(userData.getAcesso().getId());
        // IBGE code is filled only when no municipality was selected and the access has one.
        if (selector.getIdDimMunicipio() == null && userData.getAcesso().getMunicipioId() != null) {
            selector.setCodigoIbge(userData.getAcesso().getMunicipioIbge());
            selector.setNomeUnidadeFederacao(userData.getAcesso().getUfNome());
        }
        // UF name is set from the access whatever the branches above and below do.
        selector.setNomeUnidadeFederacao(userData.getAcesso().getUfNome());
        selector.setUsuarioNome(userData.getUsuario().getNome());

        // Without the municipality filter, the access municipality is forced. Its dimension id and
        // name are set before the null check, and a null id ends the print.
        if (!viewParameters.isFiltraMunicipio() && userData.getAcesso().getMunicipioId() != null) {
            Long idMunicipio = dimensaoMunicipioService.lookup(userData.getAcesso().getMunicipioIbge());
            selector.setIdDimMunicipio(idMunicipio);
            selector.setMunicipioNome(userData.getAcesso().getMunicipioNome());

            if (idMunicipio == null) {
                throw new ETLValidacaoException("Não existem dados para gerar este relatório.");
            }
        }
        // Workplace users without the unit filter are forced to their own unit by CNES, and a
        // missing dimension id ends the print.
        if (!viewParameters.isFiltraUnidadeSaude() && userData.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
            Long idUnidadeSaude = dimensaoUnidadeSaudeService.lookup(userData.getAcesso().getUnidadeSaudeCnes());
            selector.setIdDimUnidadeSaude(idUnidadeSaude);
            selector.setUnidadeSaudeNome(userData.getAcesso().getUnidadeSaudeNome());
            selector.setNomeUnidadeFederacao(userData.getAcesso().getUfNome());

            if (idUnidadeSaude == null) {
                throw new ETLValidacaoException("Não existem dados para gerar este relatório.");
            }
        }
        // Workplace users without the team filter are forced to their team's INE. With no team on
        // the access, "-" is searched instead, and only the first result of a one-row page is
        // used.
        if (!viewParameters.isFiltraEquipe() && userData.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
            String codigoIne = null;
            if (userData.getAcesso().getEquipeId() != null) {
                codigoIne = userData.getAcesso().getEquipeIne();
                selector.setEquipeNome(userData.getAcesso().getEquipeNome());
            }
            Long idEquipe = null;
            String descricao = null;
            if (codigoIne == null) {
                codigoIne = "-";
            }
            DimensaoEquipeSearchSeletor seletor = new DimensaoEquipeSearchSeletor();
            seletor.setIne(codigoIne);
            PageDTO<DimensaoEquipeSearchDTO> loadPage = dimensaoEquipeService.loadPage(seletor, 0, 1);
            if (!loadPage.items.isEmpty()) {
                DimensaoEquipeSearchDTO dimensaoEquipeSearchDTO = loadPage.items.get(0);
                idEquipe = dimensaoEquipeSearchDTO.getId();
                descricao = dimensaoEquipeSearchDTO.getNome();
            }
            // No matching team dimension ends the print with an ETLException.
            if (idEquipe == null) {
                throw new ETLException("Não existem dados para gerar este relatório.");
            }
            selector.setIdDimEquipe(idEquipe);
            // Team label combines the INE searched and the description found, replacing the name
            // set from the access above.
            selector.setEquipeNome(EquipeFormatter.formatEquipe(codigoIne, descricao));
        }
        // Applies only when the user cannot choose professionals and the current production type
        // is MINHAS_PRODUCOES; notifyTipoProducao keeps that value in step with the view.
        if (!viewParameters.isFiltraProfissional()
                && viewParameters.getTipoProducaoDefaultValue() == TipoProducao.MINHAS_PRODUCOES) {
            // All CNS numbers in the user's history are looked up, so production under an earlier
            // CNS is included too.
            List<String> cnsProfissional = userData.getUsuario().getHistoricoCns();
            String cboProfissional = userData.getAcesso().getCboCodigo2002();
            String cboNome = userData.getAcesso().getCboNome();
            List<Long> idDimProfissional = new ArrayList<Long>();
            if (CollectionUtils.isNotEmpty(cnsProfissional)) {
                idDimProfissional.addAll(dimensaoProfissionalService.lookup(cnsProfissional));
            }
            // Both a professional dimension match and a CBO dimension match are required; a
            // missing CNS list or CBO code ends the print the same way as a failed lookup.
            if (idDimProfissional.isEmpty()) {
                throw new ETLException("Não existem dados para gerar este relatório.");
            }
            Long idDimCbo = null;
            if (cboProfissional != null) {
                idDimCbo = dimensaoCboService.lookup(cboProfissional);
            }
            if (idDimCbo == null) {
                throw new ETLException("Não existem dados para gerar este relatório.");
            }
            selector.setIdDimProfissional(idDimProfissional);
            selector.setIdDimCbo(idDimCbo);
            // Label lists every CNS, then the user's name; CNS values a and b for a user N give
            // "a, b - N".
            selector.setProfissionalNomeComCns(String.join(", ", cnsProfissional) + " - " + userData.getUsuario().getNome());
            selector.setCboNome(cboProfissional + " - " + cboNome);
        }

        // When the user picked a professional, that CNS is expanded to its history and resolved to
        // dimension ids. An empty history gives an empty id list instead of an error.
        if (viewParameters.isFiltraProfissional() && StringUtils.isNotBlank(selector.getProfissionalCns())) {
            List<String> cnsProfissional = profissionalService.getHistoricoCnsProfissionalByCns(selector.getProfissionalCns());
            List<Long> idDimProfissional = new ArrayList<Long>();
            if (CollectionUtils.isNotEmpty(cnsProfissional)) {
                idDimProfissional.addAll(dimensaoProfissionalService.lookup(cnsProfissional));
            }
            selector.setIdDimProfissional(idDimProfissional);
            selector.setProfissionalNomeComCns(String.join(", ", cnsProfissional) + " - " + selector.getProfissionalNome());
        }
    }

    /**
     * Stores the view's current production-type choice in the field setDefaultValuesSelector
     * reads, so the choice made at print time decides the forced professional filter.
     */
    public void notifyTipoProducao(TipoProducao tipoProducao) {
        viewParameters.setTipoProducaoDefaultValue(tipoProducao);
    }

    /**
     * Builds the combo presenter for one dynamic selector by its runtime type. Checks run in
     * order, so CIAP and CID, which are passed as dynamic-dimension selectors, are matched before
     * the broader dynamic-dimension branch. An unmatched type returns null.
     */
    public TypedComboPresenter<?> getTypedComboPresenter(DynamicSelector<?> dynamicSelector) {
        if (dynamicSelector instanceof DynamicSelectorCiap || dynamicSelector instanceof DynamicSelectorCid) {
            return new DimensaoDinamicaFormatadoTypedComboPresenterImpl((DynamicSelectorDimenssaoDinamica<?>) dynamicSelector);
        } else if (dynamicSelector instanceof DynamicSelectorImunobiologico) {
            return new DimensaoImunobiologicoTypedComboPresenterImpl((DynamicSelectorImunobiologico) dynamicSelector);
        } else if (dynamicSelector instanceof DynamicSelectorDimenssaoEstatica) {
            return new DimensaoEstaticaSearchDtoTypedComboPresenterImpl((DynamicSelectorDimenssaoEstatica) dynamicSelector);
        } else if (dynamicSelector instanceof DynamicSelectorProcedimento) {
            return new DimensaoProcedimentoTypedComboPresenterImpl((DynamicSelectorProcedimento) dynamicSelector);
        } else if (dynamicSelector instanceof DynamicSelectorDimenssaoDinamica) {
            return new DimensaoDinamicaSearchDtoTypedComboPresenterImpl((DynamicSelectorDimenssaoDinamica<?>) dynamicSelector);
        } else if (dynamicSelector instanceof DynamicSelectorDimenssaoInFactDinamica) {
            return new DimensaoInFactDinamicaSearchDtoTypedComboPresenterImpl(((DynamicSelectorDimenssaoInFactDinamica<?>) dynamicSelector));
        }
        return null;
    }

    /**
     * Sets the view period to end at the previous month and span 3, 6 or 12 months. With previous
     * month February of year Y and 12 months, the start moves back 11 months to March of Y-1,
     * giving March Y-1 to February Y.
     */
    public void changeValueTipoPeriodo(Integer meses) {

        Integer mesInicial = null;
        Integer anoInicial = null;
        Integer mesFinal = null;
        Integer anoFinal = null;
        //mesFinal/anoFinal
        Calendar dataDoMesAnterior = getDataDoMesAnterior();
        // Calendar months are zero-based, so 1 is added to give 1 to 12 to the view.
        mesFinal = dataDoMesAnterior.get(Calendar.MONTH) + 1;
        anoFinal = dataDoMesAnterior.get(Calendar.YEAR);
        //MesInicial/anoInicial
        Calendar dataDoMesInicial = getDataDoMesAnterior();
        // Only 3, 6 and 12 shift the start; any other value leaves start equal to end, a one-month
        // period.
        if (meses.compareTo(3) == 0) {
            dataDoMesInicial.add(Calendar.MONTH, -2);
        } else if (meses.compareTo(6) == 0) {
            dataDoMesInicial.add(Calendar.MONTH, -5);
        } else if (meses.compareTo(12) == 0) {
            dataDoMesInicial.add(Calendar.MONTH, -11);
        }
        mesInicial = dataDoMesInicial.get(Calendar.MONTH) + 1;
        anoInicial = dataDoMesInicial.get(Calendar.YEAR);

        view.setPeriodo(mesInicial, anoInicial, mesFinal, anoFinal);
    }

    /**
     * Fresh calendar one month back from now; Calendar carries over the year, so January gives
     * December of the previous year.
     */
    private Calendar getDataDoMesAnterior() {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(new Date());
        calendario.add(Calendar.MONTH, -1);
        return calendario;
    }

    /**
     * Closing both listeners on release keeps job callbacks from reaching a presenter that is no
     * longer active.
     */
    @Override
    public void release() {
        super.release();
        closeSubscribe();
        closeSubscribeArquivo();
    }

    /**
     * Nulling after close lets this run from both the callback and release without closing twice.
     */
    private void closeSubscribe() {
        if (subscribe != null) {
            subscribe.close();
            subscribe = null;
        }
    }

    /**
     * Same guard as closeSubscribe, for the file-list listener.
     */
    private void closeSubscribeArquivo() {
        if (subscribeArquivo != null) {
            subscribeArquivo.close();
            subscribeArquivo = null;
        }
    }

    /**
     * Reuses renderReport for a stored file, mapping the file's stored format to the QuadroType
     * that picks PDF or CSV output.
     */
    public void downloadArquivo(Long idArquivo) {
        ArquivoTemporarioFormatoDto arquivo = arquivoService.getArquivoTemporario(idArquivo);
        renderReport(RelatorioArquivoConverter.getTypeByFormatArquivo(arquivo.getFormato()), arquivo.getArquivo());
    }
}
