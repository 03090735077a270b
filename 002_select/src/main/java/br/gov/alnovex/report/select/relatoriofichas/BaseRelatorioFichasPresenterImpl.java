/*
 * Presenter base for report panels that build a selector form, fill it from the logged user's
 * access and start an asynchronous report job whose result is downloaded as PDF or CSV.
 * getViewParameters loads the panel definition, builds the combo presenters and decides which
 * filters the user may set; it stores viewParameters and the panel DTO, which
 * setDefaultValuesSelector, notifyTipoProducao and the CSV file name read later, so it must run
 * before printing. doPrintReport fills and checks the selector, subscribes to the report and
 * file-list channels keyed by user id, then starts the job. The report callback renders the bytes
 * and closes both subscriptions, and release closes them too.
 */
package br.gov.alnovex.report.select.relatoriofichas;

import br.gov.braretro.common.enums.accesscontrol.Action;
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
import br.gov.alnovex.report.business.api.vinculaoequipe.DimensaoVinculacaoEquipesService;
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
import br.gov.alnovex.report.relatoriofichas.BaseRelatorioFichasPresenter;
import br.gov.alnovex.report.relatoriofichas.BaseRelatorioFichasView;
import br.gov.alnovex.report.relatoriofichas.BaseRelatorioFichasViewParameters;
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
import br.gov.bradebex.esus.async.AsyncCallback;
import br.gov.bradebex.esus.async.AsyncJobConsumer;
import br.gov.bradebex.esus.async.AsyncJobManager;
import br.gov.bradebex.esus.async.JobAlreadyStartedException;
import br.gov.bradebex.esus.cds.common.api.formatter.EquipeFormatter;
import br.gov.bradebex.reports.ByteArrayReportPdf;
import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;
import br.ufsc.bridge.pec.backend.common.recursos.Resource;
import br.ufsc.bridge.pec.backend.integration.model.ArquivoTemporarioFormatoDto;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioIdentificadorEnum;
import br.ufsc.bridge.pec.model.papel.TipoAtorPapel;

import com.lantanor.faces.download.IPeFileDownloader;
import com.obdelix.seriet10.common.types.PageDTO;
import com.obdelix.seriet10.passiveview.Application;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Subclasses supply the panel type, the temporary-file identifier and the four permission
 * resources that decide which filters the user may choose freely.
 */
public abstract class BaseRelatorioFichasPresenterImpl<VIEW extends BaseRelatorioFichasView, PATH extends BasePath> extends ErpBasePresenterImpl<VIEW, PATH, BaseRelatorioFichasViewParameters> implements BaseRelatorioFichasPresenter {

	private static final Logger log = LoggerFactory.getLogger(BaseRelatorioFichasPresenterImpl.class);

    /**
     * Loads the panel definition (title, selector definitions, initial values) used by
     * getViewParameters.
     */
    @Inject private PainelFichasQuadroService painelFichasQuadroService;

    /**
     * Dimension services that turn the user's access data (IBGE code, CNES, INE, CNS history, CBO
     * code) into dimension ids for the selector.
     */
    @Inject private DimensaoMunicipioService dimensaoMunicipioService;
    @Inject private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;
    @Inject private DimensaoEquipeService dimensaoEquipeService;
    @Inject private DimensaoProfissionalService dimensaoProfissionalService;
    @Inject private DimensaoCboService dimensaoCboService;
    @Inject private RelatorioFichasAsyncService relatorioFichasAsyncService;
    /**
     * Registers the callbacks that receive the report result and the file-list refresh for a
     * user-id key.
     */
    @Inject private AsyncJobManager asyncJobManager;
    @Autowired private ArquivoTemporarioService arquivoService;
    @Autowired private DimensaoVinculacaoEquipesService dimensaoVinculacaoEquipesService;




    /**
     * Consumer for the report-result channel, set in doPrintReport and cleared by closeSubscribe
     * once a result arrives or the presenter is released.
     */
    @SuppressWarnings("MS_FINAL_PKGPROTECT")
    private AsyncJobConsumer subscribe;

    /**
     * Consumer for the temporary-file channel, kept open until the report result arrives or
     * release runs, so file-list refreshes reach the view while the job runs.
     */
    @SuppressWarnings("MS_FINAL_PKGPROTECT")
    private AsyncJobConsumer subscribeArquivo;

	/**
	 * Evaluated once during construction, after the superclass constructor returns, so the access
	 * data used below is the subject at that moment.
	 */
	private UserPrincipal userData = (UserPrincipal) app.getSubject();

    private DimensaoMunicipioTypedComboPresenterImpl dimensaoMunicipioTypedComboPresenter;

    private DimensaoUnidadeSaudeTypedComboPresenterImpl dimensaoUnidadeSaudeTypedComboPresenter;

    private DimensaoEquipeTypedComboPresenterImpl dimensaoEquipeTypedComboPresenter;

    /**
     * Shared state built in getViewParameters; setDefaultValuesSelector reads its permission flags
     * and production type, and notifyTipoProducao changes that type.
     */
    private BaseRelatorioFichasViewParameters viewParameters;

    private DimensaoProfissionalTypedComboPresenterImpl dimensaoProfissionalTypedComboPresenter;

    private DynamicSelectorTypedComboPresenterImpl dynamicSelectorTypedComboPresenterImpl;

    private DimensaoGrupoCboTypedComboPresenter dimensaoGrupoCboTypedComboPresenter;

	/**
	 * Kept after getViewParameters so renderReport can use its title in the CSV file name.
	 */
	private PainelFichasQuadrosItensDTO painelFichasQuadrosItensDTO;

	public BaseRelatorioFichasPresenterImpl(final Application app, final PATH path) {
		super(app, path);
	}

	@Override
	protected Resource getResource() throws Exception {
		// Returns no resource from this base class.
		return null;
	}

	/**
	 * Re-downloads a stored temporary file: its format is mapped to a QuadroType so renderReport
	 * sends it through the same PDF or CSV path as a fresh job result.
	 */
	public void downloadArquivo(Long idArquivo) {
		final ArquivoTemporarioFormatoDto arquivo = arquivoService.getArquivoTemporario(idArquivo);
		this.renderReport(RelatorioArquivoConverter.getTypeByFormatArquivo(arquivo.getFormato()),arquivo.getArquivo());
	}

	/**
	 * After the base initialization, fills the view's file list for the current user and this
	 * subclass's file identifier.
	 */
	@Override
	protected void afterInitialize() throws Exception {
		super.afterInitialize();
		((BaseRelatorioFichasView) view).setArquivos(arquivoService.getUltimosCincoArquivosTemporariosByUsuarioIdAndIdentificador(((UserPrincipal) app.getSubject()).getUsuario().getId(), this.getIdentificadorArquivo()));
	}

	/**
	 * Identifier used to pick this report's temporary files, both at start-up and when the file
	 * channel reports a change.
	 */
	protected abstract ArquivoTemporarioIdentificadorEnum getIdentificadorArquivo();

	@Override
	protected BaseRelatorioFichasViewParameters getViewParameters() throws Exception {

		// The panel type from the subclass selects which definition is loaded; everything below
		// reads from this DTO.
		this.painelFichasQuadrosItensDTO = painelFichasQuadroService.loadPainelQuadroRelatorioFichas(this.painelQuadroSistema());

		this.dimensaoMunicipioTypedComboPresenter = new DimensaoMunicipioTypedComboPresenterImpl();
		this.dimensaoUnidadeSaudeTypedComboPresenter = new DimensaoUnidadeSaudeTypedComboPresenterImpl();
		this.dimensaoEquipeTypedComboPresenter = new DimensaoEquipeTypedComboPresenterImpl();
		this.dimensaoProfissionalTypedComboPresenter = new DimensaoProfissionalTypedComboPresenterImpl();
		this.dimensaoGrupoCboTypedComboPresenter = new DimensaoGrupoCboTypedComboPresenterImpl();
		// The selector definitions are copied into a new LinkedList before being handed to the
		// dynamic selector combo.
		this.dynamicSelectorTypedComboPresenterImpl = new DynamicSelectorTypedComboPresenterImpl(new LinkedList<>(this.painelFichasQuadrosItensDTO.getSeletorDefinitions()));

		this.viewParameters = new BaseRelatorioFichasViewParameters();
		this.viewParameters.setTitle(this.painelFichasQuadrosItensDTO.getTitle());
		this.viewParameters.setTituloClasse(this.painelFichasQuadrosItensDTO.getQuadrosClassTitle());
		this.viewParameters.setInitialValues(this.painelFichasQuadrosItensDTO.getInitialValues());
		this.viewParameters.setDimensaoMunicipioTypedComboPresenter(dimensaoMunicipioTypedComboPresenter);
		this.viewParameters.setDimensaoUnidadeSaudeTypedComboPresenter(dimensaoUnidadeSaudeTypedComboPresenter);
		this.viewParameters.setDimensaoEquipeTypedComboPresenter(dimensaoEquipeTypedComboPresenter);
		this.viewParameters.setDimensaoEquipeTypedComboPresenter(dimensaoEquipeTypedComboPresenter);
		this.viewParameters.setDimensaoProfissionalTypedComboPresenter(dimensaoProfissionalTypedComboPresenter);
		this.viewParameters.setDimensaoGrupoCboTypedComboPresenter(dimensaoGrupoCboTypedComboPresenter);
		this.viewParameters.setDynamicSelectorTypedComboPresenter(dynamicSelectorTypedComboPresenterImpl);
		// Each flag is true when the user may choose that filter; when false,
		// setDefaultValuesSelector forces the value from the user's access instead.
		this.viewParameters.setFiltraMunicipio(AccessControl.canAccess(this.userData, this.pathPermissaoMunicipio(), Action.ACCESS));
		this.viewParameters.setFiltraUnidadeSaude(AccessControl.canAccess(this.userData, this.pathPermissaoUnidadeSaude(), Action.ACCESS));
		this.viewParameters.setFiltraIne(AccessControl.canAccess(this.userData, this.pathPermissaoEquipe(), Action.ACCESS));
		this.viewParameters.setFiltraProfissional(AccessControl.canAccess(this.userData, this.pathPermissaoProfissional(), Action.ACCESS));


		// Limits the municipality combo to the user's state when the access carries one.
		if (this.userData.getAcesso().getUfSigla() != null) {
			this.viewParameters.getDimensaoMunicipioTypedComboPresenter().setUnidadeFederacao(this.userData.getAcesso().getUfSigla());
		}

		// An access tied to a municipality narrows every location combo to that IBGE code.
		if (this.userData.getAcesso().getMunicipioId() != null) {
			this.viewParameters.getDimensaoMunicipioTypedComboPresenter().setUnidadeFederacao(this.userData.getAcesso().getUfSigla());
			this.viewParameters.getDimensaoMunicipioTypedComboPresenter().setCodigoIbge(this.userData.getAcesso().getMunicipioIbge());
			this.viewParameters.getDimensaoUnidadeSaudeTypedComboPresenter().setCodigoIbge(this.userData.getAcesso().getMunicipioIbge());
			this.viewParameters.getDimensaoEquipeTypedComboPresenter().setCodigoIbge(this.userData.getAcesso().getMunicipioIbge());
			this.viewParameters.getDimensaoProfissionalTypedComboPresenter().setCodigoIbge(this.userData.getAcesso().getMunicipioIbge());
		}

		// For a LOTACAO access the unit, team and professional combos are further limited to the
		// user's health unit CNES.
		if (this.userData.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
			this.viewParameters.getDimensaoUnidadeSaudeTypedComboPresenter().setCnes(this.userData.getAcesso().getUnidadeSaudeCnes());
			this.viewParameters.getDimensaoEquipeTypedComboPresenter().setCnes(this.userData.getAcesso().getUnidadeSaudeCnes());
			this.viewParameters.getDimensaoProfissionalTypedComboPresenter().setCnes(this.userData.getAcesso().getUnidadeSaudeCnes());
		}

		// The production-type choice is shown only to LOTACAO users who may not pick a
		// professional. Example: with a team INE it is enabled and defaults to MINHA_EQUIPE;
		// without one it is disabled and fixed at MINHAS_PRODUCOES.
		if (!viewParameters.isFiltraProfissional() && this.userData.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
            this.viewParameters.setVisibleTipoProducao(true);

            final boolean selecionaTipoProducao = this.userData.getAcesso().getEquipeIne() != null;
            this.viewParameters.setEnableTipoProducao(selecionaTipoProducao);
            this.viewParameters.setTipoProducaoDefaultValue(selecionaTipoProducao ? TipoProducao.MINHA_EQUIPE : TipoProducao.MINHAS_PRODUCOES);
        } else {
            // Here no default production type is set, so setDefaultValuesSelector only enters its
            // own-production branch if notifyTipoProducao later sets MINHAS_PRODUCOES.
            this.viewParameters.setEnableTipoProducao(false);
            this.viewParameters.setVisibleTipoProducao(false);
        }

		return this.viewParameters;

	}

	/**
	 * Permission resources checked with Action.ACCESS in getViewParameters to set the four filter
	 * flags.
	 */
	protected abstract Resource pathPermissaoProfissional();

	protected abstract Resource pathPermissaoEquipe();

	protected abstract Resource pathPermissaoUnidadeSaude();

	protected abstract Resource pathPermissaoMunicipio();

	/**
	 * PDF and CSV differ only in the QuadroType passed along, which later selects the download
	 * path in renderReport.
	 */
	public void printPdf(final RelatorioFichaSeletor selectors) {
		this.doPrintReport(selectors, QuadroType.JASPER_REPORTS_PDF);
	}

	public void printCsv(final RelatorioFichaSeletor selectors) {
		this.doPrintReport(selectors, QuadroType.CSV_FILE);
	}

	/**
	 * Panel type used both to load the definition and to tag the job request.
	 */
	public abstract PainelFichasQuadroTypes painelQuadroSistema();

	/**
	 * Defaults and validation run first, so a selector that fails them throws before any
	 * subscription is opened.
	 */
	private void doPrintReport(final RelatorioFichaSeletor selectors, final QuadroType quadroType) {

		try {

			this.setDefaultValuesSelector(selectors);
			RelatorioFichaSeletorValidator.newInstance().checkForm(selectors);

			// Both keys use the user id, so results from this user's job reach these callbacks.
			final RelatorioFichasAsyncKey key = new RelatorioFichasAsyncKey(((UserPrincipal) this.app.getSubject()).getUsuario().getId());
			// The callbacks are registered before the job is started, so they are in place when
			// the job reports.
			this.subscribe = this.asyncJobManager.subscribe(key, this.createCallback(quadroType));

			final RelatorioArquivoAsyncKey arquivoKey = new RelatorioArquivoAsyncKey(((UserPrincipal) this.app.getSubject()).getUsuario().getId());
			this.subscribeArquivo = this.asyncJobManager
					.subscribe(arquivoKey, this.createArquivoCallback());

			// The request carries the panel type, output format and the filled selector.
			this.relatorioFichasAsyncService
					.startAndRegisterJob(new RelatorioFichasDto(this.painelQuadroSistema(), quadroType, selectors), key);

		} catch (final JobAlreadyStartedException e) {
			((BaseRelatorioFichasView) this.view).notifica("Serviço de geração do relatório já iniciado.", e.getMessage());
		} catch (final Exception e) {
			((BaseRelatorioFichasView) this.view).notificaValidacao(e);
		}
	}

	/**
	 * Work runs inside app.sync so the view is touched in the application's context. A message
	 * with an exception shows its text; otherwise the bytes are rendered in the format chosen at
	 * print time.
	 */
	private AsyncCallback<RelatorioFichasAsyncMessage> createCallback(final QuadroType quadroType) {
		return callbackMessage -> this.app.sync(() -> {
            try {
                if (callbackMessage.getException() != null) {
                    ((BaseRelatorioFichasView) this.view).showDialogAtencao(callbackMessage.getException().getMessage());
                } else {
                    this.renderReport(quadroType, callbackMessage.getReport());
                }
            } finally {
                this.closeSubscribe();
                this.closeSubscribeArquivo();
            }
            ((BaseRelatorioFichasView) this.view).disableLooadingButtons();
        });
	}

	/**
	 * Refreshes the file list with the user id and identifier carried by the message; this
	 * callback does not close its own subscription.
	 */
	private AsyncCallback<RelatorioArquivoAsyncMessage> createArquivoCallback() {
		return callbackMessage -> this.app.sync(() -> ((BaseRelatorioFichasView) this.view).setArquivos(arquivoService.getUltimosCincoArquivosTemporariosByUsuarioIdAndIdentificador(callbackMessage.getIdUsuario(), callbackMessage.getIdentificadorArquivo())));
	}

	/**
	 * Only JASPER_REPORTS_PDF goes to the PDF download; every other QuadroType, CSV_FILE included,
	 * is streamed as a CSV file.
	 */
	private void renderReport(final QuadroType quadroType, final byte[] report) {
		if (quadroType.equals(QuadroType.JASPER_REPORTS_PDF)) {
			final ByteArrayReportPdf byteArrayReportPdf = new ByteArrayReportPdf(report);
			((BaseRelatorioFichasView) this.view).downloadReport(byteArrayReportPdf);

		} else {
			((BaseRelatorioFichasView) this.view).downloadCsv(new IPeFileDownloader() {

                @Override
                public void write(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws IOException {
                    // Writes the whole byte array in one call and flushes so the response body is
                    // complete.
                    httpServletResponse.getOutputStream().write(report);
                    httpServletResponse.getOutputStream().flush();
                }

                @Override
                public String mimeType() {
                    return "application/csv";
                }

                @Override
                public long fileSize() {
                    // Reported size is the array length, so it matches exactly what write sends.
                    return report.length;
                }

                @Override
                public String fileName() {
                    // Name is the panel title, a dash, the current local time as 14 digits and
                    // ".csv"; for example title "Painel" gives "Painel-" then yyyyMMddHHmmss then
                    // ".csv".
                    return BaseRelatorioFichasPresenterImpl.this.painelFichasQuadrosItensDTO.getTitle() + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".csv";
                }
            });
		}
	}

	/**
	 * Fills the selector from the user's access before validation. Each filter the user may not
	 * choose is forced to the access's value, resolved to a dimension id; a lookup with no match
	 * throws an ETL exception so no job is started.
	 */
	public void setDefaultValuesSelector(final RelatorioFichaSeletor selector) throws ETLException {

		// dados do profissional logado
		selector.setAtorPapelId(this.userData.getAcesso().getId());

		// Only when the user picked no municipality and the access has one are its IBGE code and
		// state name copied in.
		if (selector.getIdDimMunicipio() == null && this.userData.getAcesso().getMunicipioId() != null) {
			selector.setCodigoIbge(this.userData.getAcesso().getMunicipioIbge());
			selector.setNomeUnidadeFederacao(this.userData.getAcesso().getUfNome());
		}

		// The state name is written here whether or not the branch above ran.
		selector.setNomeUnidadeFederacao(this.userData.getAcesso().getUfNome());

		selector.setUsuarioNome(this.userData.getUsuario().getNome());

		// Without municipality permission the id comes from the access's IBGE code; it is stored
		// before the null check, so a failed lookup leaves null in the selector when the exception
		// is thrown.
		if (!this.viewParameters.isFiltraMunicipio() && this.userData.getAcesso().getMunicipioId() != null) {
			final Long idMunicipio = this.dimensaoMunicipioService.lookup(this.userData.getAcesso().getMunicipioIbge());
			selector.setIdDimMunicipio(idMunicipio);
			selector.setMunicipioNome(this.userData.getAcesso().getMunicipioNome());

			if (idMunicipio == null) {
				throw new ETLValidacaoException("Não existem dados para gerar este relatório.");
			}

		}

		// Same forcing for the health unit, by CNES, for LOTACAO accesses without unit permission.
		if (!this.viewParameters.isFiltraUnidadeSaude() && this.userData.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
			final Long idUnidadeSaude = this.dimensaoUnidadeSaudeService.lookup(this.userData.getAcesso().getUnidadeSaudeCnes());
			selector.setIdDimUnidadeSaude(idUnidadeSaude);
			selector.setUnidadeSaudeNome(this.userData.getAcesso().getUnidadeSaudeNome());
			selector.setNomeUnidadeFederacao(this.userData.getAcesso().getUfNome());

			if (idUnidadeSaude == null) {
				throw new ETLValidacaoException("Não existem dados para gerar este relatório.");
			}
		}

		// Team forcing: the access's INE is used when it has a team, otherwise "-" is searched
		// for.
		if (!this.viewParameters.isFiltraIne() && this.userData.getAcesso().getTipoAcesso().equals(TipoAtorPapel.LOTACAO)) {
			String codigoIne = null;
			if (this.userData.getAcesso().getEquipeId() != null) {
				codigoIne = this.userData.getAcesso().getEquipeIne();
				selector.setEquipeNome(this.userData.getAcesso().getEquipeNome());
			}

			Long idEquipe = null;
			String descricao = null;
			codigoIne = codigoIne == null ? "-" : codigoIne; // Caso o acesso do usuário não tenha equipe
			final DimensaoEquipeSearchSeletor seletor = new DimensaoEquipeSearchSeletor();
			seletor.setIne(codigoIne);
			// Requests page 0 with size 1, so only the first matching team is used for the id and
			// name.
			final PageDTO<DimensaoEquipeSearchDTO> loadPage = this.dimensaoEquipeService
					.loadPage(seletor, 0, 1);
			if (!loadPage.items.isEmpty()) {
				final DimensaoEquipeSearchDTO dimensaoEquipeSearchDTO = loadPage.items.get(0);
				idEquipe = dimensaoEquipeSearchDTO.getId();
				descricao = dimensaoEquipeSearchDTO.getNome();
			}

			// No matching team, including the "-" case when nothing matches it, stops the report.
			if (idEquipe == null) {
				throw new ETLException("Não existem dados para gerar este relatório.");
			}

			selector.setIdDimEquipe(idEquipe);
			// The display name is built from the INE searched for and the name of the matched
			// team.
			selector.setEquipeNome(EquipeFormatter.formatEquipe(codigoIne, descricao));
		}

		// Covers both a team the user picked and one forced above.
		final Long idEquipe = selector.getIdDimEquipe();

		if (idEquipe != null) {

			// Example: no professional chosen and type MINHA_EQUIPE gives the team plus its linked
			// teams; with a chosen professional or MINHAS_PRODUCOES the list holds just this team.
			if (selector.getIdDimProfissional() == null && this.viewParameters.getTipoProducaoDefaultValue() != TipoProducao.MINHAS_PRODUCOES) {
				selector.setIdsEquipePrincipalMaisEquipesVinculadas(this.dimensaoVinculacaoEquipesService
						.getIdsDimEquipePrincipalMaisDimEquipesVinculadas(idEquipe));
			} else {
				selector.setIdsEquipePrincipalMaisEquipesVinculadas(Arrays.asList(idEquipe));
			}
		}

		// Own-production mode: the professional and CBO are forced from the logged user when the
		// professional filter is not permitted.
		if (!this.viewParameters.isFiltraProfissional() && this.viewParameters.getTipoProducaoDefaultValue() == TipoProducao.MINHAS_PRODUCOES) {
			final List<String> cnsProfissional = this.userData.getUsuario().getHistoricoCns();
			final String cboProfissional = this.userData.getAcesso().getCboCodigo2002();
			final String cboNome = this.userData.getAcesso().getCboNome();
			final List<Long> idDimProfissional = new ArrayList<>();

			// An empty or null CNS history skips the lookup, leaving the list empty and causing
			// the exception below.
			if (CollectionUtils.isNotEmpty(cnsProfissional)) {
				idDimProfissional.addAll(this.dimensaoProfissionalService.lookup(cnsProfissional));
			}

			if (idDimProfissional.isEmpty()) {
				throw new ETLException("Não existem dados para gerar este relatório.");
			}

			Long idDimCbo = null;

			// A missing CBO code leaves idDimCbo null, which also stops the report.
			if (cboProfissional != null) {
				idDimCbo = this.dimensaoCboService.lookup(cboProfissional);
			}

			if (idDimCbo == null) {
				throw new ETLException("Não existem dados para gerar este relatório.");
			}

			selector.setIdDimProfissional(idDimProfissional);
			selector.setIdDimCbo(idDimCbo);
			// Example: CNS history ["111", "222"] and user name N give "111, 222 - N".
			selector.setProfissionalNomeComCns(String.join(", ", cnsProfissional) + " - " + this.userData.getUsuario().getNome());
			// Combines the CBO code and name, e.g. code C and name D give "C - D".
			selector.setCboNome(cboProfissional + " - " + cboNome);
		}

	}

	/**
	 * Changes the shared view parameters, so the next setDefaultValuesSelector call follows the
	 * newly chosen production type.
	 */
	@Override
	public void notifyTipoProducao(final TipoProducao tipoProducao) {
		this.viewParameters.setTipoProducaoDefaultValue(tipoProducao);
	}

	/**
	 * The first matching branch decides the combo presenter: CIAP and CID selectors are tested
	 * before the general dynamic-dimension branch and get the formatted presenter. A selector
	 * matching none of the branches gets null.
	 */
	@Override
	public TypedComboPresenter<?> getTypedComboPresenter(final DynamicSelector<?> dynamicSelector) {
		if (dynamicSelector instanceof DynamicSelectorCiap || dynamicSelector instanceof DynamicSelectorCid) {
			return new DimensaoDinamicaFormatadoTypedComboPresenterImpl((DynamicSelectorDimenssaoDinamica) dynamicSelector);

		} else if (dynamicSelector instanceof DynamicSelectorImunobiologico) {
			return new DimensaoImunobiologicoTypedComboPresenterImpl((DynamicSelectorImunobiologico) dynamicSelector);

		} else if (dynamicSelector instanceof DynamicSelectorDimenssaoEstatica) {
			return new DimensaoEstaticaSearchDtoTypedComboPresenterImpl((DynamicSelectorDimenssaoEstatica) dynamicSelector);
		} else if (dynamicSelector instanceof DynamicSelectorProcedimento) {
			return new DimensaoProcedimentoTypedComboPresenterImpl((DynamicSelectorProcedimento) dynamicSelector);
		} else if (dynamicSelector instanceof DynamicSelectorDimenssaoDinamica) {
			return new DimensaoDinamicaSearchDtoTypedComboPresenterImpl((DynamicSelectorDimenssaoDinamica) dynamicSelector);
		} else if (dynamicSelector instanceof DynamicSelectorDimenssaoInFactDinamica) {
			return new DimensaoInFactDinamicaSearchDtoTypedComboPresenterImpl((DynamicSelectorDimenssaoInFactDinamica) dynamicSelector);
		}
		return null;
	}

	/**
	 * After the base release, closes any subscription still open so no callback reaches a released
	 * view.
	 */
	@Override
	public void release() {
		super.release();
		this.closeSubscribe();
		this.closeSubscribeArquivo();
	}

	/**
	 * The null check and reset make repeated calls harmless, as happens when the callback and
	 * release both close the same subscription.
	 */
	private void closeSubscribe() {
		if(this.subscribe != null) {
			this.subscribe.close();
			this.subscribe = null;
		}
	}

	/**
	 * Same pattern for the file-list subscription.
	 */
	private void closeSubscribeArquivo() {
		if(this.subscribeArquivo != null) {
			this.subscribeArquivo.close();
			this.subscribeArquivo = null;
		}
	}
}
