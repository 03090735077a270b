/*
 * Turns one collective-activity form, supplied either as a raw transport request or as an already
 * decoded transport, into several report fact rows. The form is first checked for a municipality
 * IBGE code and then loaded as a generic form fact. Next comes the main activity fact, whose
 * returned key ties together the rows written after it: one detail row for either a meeting or a
 * group activity, then one row per listed participant and one per listed professional. Each call
 * builds new DTOs from the transport and hands them to the injected fact services, so no state is
 * shared between calls. The main fact must be loaded before any child row, because the children
 * need its key.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ETLHelper;
import br.gov.alnovex.report.business.impl.etl.fato.atividadecoletiva.FatoAtividadeColetivaExternaService;
import br.gov.alnovex.report.business.impl.etl.fato.atividadecoletiva.FatoAtividadeColetivaInternaService;
import br.gov.alnovex.report.business.impl.etl.fato.atividadecoletiva.FatoAtividadeColetivaParticipantesService;
import br.gov.alnovex.report.business.impl.etl.fato.atividadecoletiva.FatoAtividadeColetivaProfissionaisParticipantes;
import br.gov.alnovex.report.business.impl.etl.fato.atividadecoletiva.FatoAtividadeColetivaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.fichas.FatoFichasServiceImpl;
import br.gov.bradebex.esus.cds.common.api.enums.atividadecoletiva.CdsCategoriaTipoAtividadeColetivaDbEnum;
import br.gov.bradebex.esus.cds.common.api.enums.atividadecoletiva.CdsPraticasTemaSaudeDbEnum;
import br.gov.bradebex.esus.cds.common.api.enums.atividadecoletiva.CdsPublicoAlvoDbEnum;
import br.gov.bradebex.esus.cds.common.api.enums.atividadecoletiva.CdsTemaReuniaoDbEnum;
import br.gov.bradebex.esus.cds.transport.dto.atividadecoletiva.FichaAtividadeColetivaTransport;
import br.gov.bradebex.esus.cds.transport.dto.atividadecoletiva.ParticipanteRowItemTransport;
import br.gov.bradebex.esus.cds.transport.dto.atividadecoletiva.ProfissionalCboRowItemTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import java.util.Date;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean. Its single constructor receives every collaborator, so all fields
 * are final and set once at construction.
 */
@Component
public class ExtractFichaAtividadeColetivaService extends AbstractSetpExtractStarter {

  /**
   * Decodes and migrates the raw transport request into a typed transport object before extraction
   * starts.
   */
  private final TransportProcessorImpl cdsProcessor;

  /**
   * Loads the main collective-activity fact and returns the key that every child row refers to.
   */
  private final FatoAtividadeColetivaServiceImpl fatoAtividadeColetivaServiceImpl;

  /**
   * Loads the detail row for activities whose category is not a meeting, including
   * target-audience, practice and health-theme flags.
   */
  private final FatoAtividadeColetivaExternaService fatoAtividadeColetivaExternaService;

  /**
   * Loads the detail row for activities classified as meetings, carrying meeting-theme and
   * health-theme flags.
   */
  private final FatoAtividadeColetivaInternaService fatoAtividadeColetivaInternaService;

  /**
   * Receives one load call per participant listed on the form.
   */
  private final FatoAtividadeColetivaParticipantesService fatoAtividadeColetivaParticipantesService;

  /**
   * Receives one load call per professional listed on the form, besides the one named in the
   * header.
   */
  private final FatoAtividadeColetivaProfissionaisParticipantes
      fatoAtividadeColetivaProfissionaisParticipantes;

  /**
   * Loads the generic per-form fact, which is written before any collective-activity fact.
   */
  private final FatoFichasServiceImpl fatoFichasService;

  @Override
  public TipoDadoTranspEnum tipoDadoTransp() {
    return TipoDadoTranspEnum.CDS_FICHA_ATIVIDADE_COLETIVA;
  }

  /**
   * Entry point for a raw request: decodes it, then delegates to the typed overload with this
   * starter's own form type id, plus the origin type and transport UUID from the request.
   */
  @Override
  public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
      throws TransportValidationException, Thrift2DtoConversionException, ETLException,
      TransportVersionNotSupportedException {

    // The processor result is cast directly, so a request carrying a different transport type
    // fails here with a ClassCastException before anything is loaded.
    FichaAtividadeColetivaTransport transport =
        (FichaAtividadeColetivaTransport)
            this.cdsProcessor.processTransportMigrated(request);

    // The form type is always the id of CDS_FICHA_ATIVIDADE_COLETIVA on this path, whatever the
    // request holds.
    extract(
        reportEtlContext,
        transport,
        TipoDadoTranspEnum.CDS_FICHA_ATIVIDADE_COLETIVA.getId(),
        request.getTpOrigemDadoTransp(),
        request.getUuidDadoTransp());
  }

  /**
   * Typed entry point, also usable by callers that already hold a decoded transport and choose the
   * form type themselves. The header is dereferenced without a check, so a transport without a
   * header throws before any load.
   */
  public void extract(
      ReportEtlContext reportEtlContext,
      FichaAtividadeColetivaTransport transport,
      Long tipoFicha,
      Long tipoOrigemDadoTransp,
      String uuidDadoTransp)
      throws ETLException {

    // A form without a municipality IBGE code is rejected before any load, so no partial facts are
    // written for it. The message includes the form UUID to identify the rejected form.
    if (transport.getHeaderTransport().getCodigoIbgeMunicipio() == null) {
      throw new ETLException(
          "FAC with UUID " + transport.getUuidFicha() + " não processado. Codigbe is null");
    }

    // The generic form fact is loaded first. If it throws, the activity facts are not attempted,
    // but nothing in this class undoes loads that already finished.
    extractFatoFichas(reportEtlContext, transport, tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
    extractFatoAtividadeColetiva(
        reportEtlContext, transport, tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
  }

  /**
   * Copies the header's location, team, date and identity fields into a form-fact DTO and loads
   * it. Only the municipality code is known to be non-null at this point.
   */
  private void extractFatoFichas(
      ReportEtlContext reportEtlContext,
      FichaAtividadeColetivaTransport transport,
      Long tipoFicha,
      Long tipoOrigemDadoTransp,
      String uuidDadoTransp)
      throws ETLException {

    FatoFichasServiceImpl.FatoFichasDTO dto = new FatoFichasServiceImpl.FatoFichasDTO();
    dto.setCodigoIbgeMunicipio(transport.getHeaderTransport().getCodigoIbgeMunicipio());
    dto.setCnes(transport.getHeaderTransport().getCnes());
    // The INE is passed through ETLHelper.adjustment only for this fact; every collective-activity
    // DTO below receives the header INE as read.
    dto.setIne(ETLHelper.adjustment(transport.getHeaderTransport().getIne()));
    dto.setTipoFicha(tipoFicha);
    dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
    // The CDS origin comes from the transport itself, while the numeric origin type comes from the
    // caller, so both are recorded separately.
    dto.setCdsTipoOrigem(transport.getTbCdsOrigem());
    dto.setUuidFicha(transport.getUuidFicha());
    dto.setUuidDadoTransp(uuidDadoTransp);
    dto.setData(transport.getHeaderTransport().getDataAtendimento());

    this.fatoFichasService.load(reportEtlContext, dto);
  }

  /**
   * Builds and loads the main activity fact, then routes to exactly one detail loader by activity
   * category, then loads participant and professional rows. All of them carry the key returned by
   * the main load.
   */
  private void extractFatoAtividadeColetiva(
      ReportEtlContext reportEtlContext,
      FichaAtividadeColetivaTransport transport,
      Long tipoFicha,
      Long tipoOrigemDadoTransp,
      String uuidDadoTransp)
      throws ETLException {

    FatoAtividadeColetivaServiceImpl.FatoAtividadeColetivaServiceDTO dto =
        new FatoAtividadeColetivaServiceImpl.FatoAtividadeColetivaServiceDTO();

    // These header values are read into locals once here; each child loader reads the same seven
    // values again from the transport.
    String uuidFicha = transport.getUuidFicha();
    String cboCodigo = transport.getHeaderTransport().getCboCodigo_2002();
    Date dataAtendimento = transport.getHeaderTransport().getDataAtendimento();
    String ine = transport.getHeaderTransport().getIne();
    String cnsProfissional = transport.getHeaderTransport().getProfissionalCNS();
    String cnes = transport.getHeaderTransport().getCnes();
    String codigoIbge = transport.getHeaderTransport().getCodigoIbgeMunicipio();

    dto.setTipoFicha(tipoFicha);
    dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
    dto.setCdsTipoOrigem(transport.getTbCdsOrigem());
    dto.setCnes(cnes);
    // The activity-site CNES comes from the form body, while the plain CNES above comes from the
    // header; both are stored.
    dto.setCnesAcademiaSaude(transport.getCnesLocalAtividade());
    dto.setIne(ine);
    dto.setCodigoCbo(cboCodigo);
    dto.setCnsProfissional(cnsProfissional);
    dto.setData(dataAtendimento);
    dto.setTurno(transport.getTurno());
    dto.setUuidFicha(uuidFicha);
    dto.setUuidDadoTransp(uuidDadoTransp);
    dto.setCodigoIbge(codigoIbge);
    dto.setTipoAtividade(transport.getAtividadeTipo());
    dto.setNumeroInep(transport.getInep());
    // The declared participant count is stored as given and is not checked against the list below.
    dto.setNumeroParticipantes(transport.getNumParticipantes());
    // Counts the participant entries actually sent, e.g. a list of 3 entries gives 3 and a missing
    // list gives 0. This can differ from the declared count, for example a declared 20 with 3
    // entries.
    dto.setNumeroParticipantesRegistrados(
        transport.getParticipantes() != null ? transport.getParticipantes().size() : 0);
    dto.setNumeroAvaliacoesAlteradas(transport.getNumAvaliacoesAlteradas());
    dto.setPseEducacao(transport.getPseEducacao());
    dto.setPseSaude(transport.getPseSaude());
    // The raw code lists are stored here as well as being expanded into boolean flags in the
    // detail rows.
    dto.setTemasParaReuniao(transport.getTemasParaReuniao());
    dto.setTemasParaSaude(transport.getTemasParaSaude());
    dto.setPublicoAlvo(transport.getPublicoAlvo());
    dto.setPraticasEmSaude(transport.getPraticasEmSaude());
    dto.setCodigoProcedimento(transport.getProcedimento());
    dto.setOutraLocalidade(transport.getOutraLocalidade());

    // The returned key is the link passed to every detail, participant and professional DTO via
    // setCoFatAtividadeColetiva, so this load must finish first.
    Long coFatAtividadeColetiva = this.fatoAtividadeColetivaServiceImpl.load(reportEtlContext, dto);

    // The activity type id is mapped to a category. Only REUNIAO goes to the meeting loader. Any
    // other category, or a null category, goes to the group loader, since REUNIAO.equals(null) is
    // false.
    if (CdsCategoriaTipoAtividadeColetivaDbEnum.REUNIAO.equals(
        CdsCategoriaTipoAtividadeColetivaDbEnum.getCategoriaByTipoAtividadeId(
            transport.getAtividadeTipo()))) {
      //REUNIAO
      this.extractFatoAtividadeColetivaInternaService(
          reportEtlContext,
          transport,
          tipoFicha,
          tipoOrigemDadoTransp,
          coFatAtividadeColetiva,
          uuidDadoTransp);
    } else {
      //ATIVIDADE COLETIVA EM GRUPO
      this.extractFatoAtividadeColetivaExternaService(
          reportEtlContext,
          transport,
          tipoFicha,
          tipoOrigemDadoTransp,
          coFatAtividadeColetiva,
          uuidDadoTransp);
    }

    // Participants and professionals are loaded whatever the category, after the single detail
    // row.
    this.extractFatoAtividadeColetivaParticipantesService(
        reportEtlContext,
        transport,
        tipoFicha,
        tipoOrigemDadoTransp,
        coFatAtividadeColetiva,
        uuidDadoTransp);

    this.extractFatoAtividadeColetivaProfissionaisParticipantesService(
        reportEtlContext,
        transport,
        tipoFicha,
        tipoOrigemDadoTransp,
        coFatAtividadeColetiva,
        uuidDadoTransp);
  }

  /**
   * Writes one row per professional in the form's professional list, each pairing the header
   * professional with the listed one.
   */
  private void extractFatoAtividadeColetivaProfissionaisParticipantesService(
      ReportEtlContext reportEtlContext,
      FichaAtividadeColetivaTransport transport,
      Long tipoFicha,
      Long tipoOrigemDadoTransp,
      Long coFatAtividadeColetiva,
      String uuidDadoTransp)
      throws ETLException {

    // A missing list writes nothing, and an empty list also writes nothing because the loop runs
    // zero times.
    if (transport.getProfissionais() == null) {
      return;
    }

    String uuidFicha = transport.getUuidFicha();
    String cboCodigo = transport.getHeaderTransport().getCboCodigo_2002();
    Date dataAtendimento = transport.getHeaderTransport().getDataAtendimento();
    String ine = transport.getHeaderTransport().getIne();
    String cnsProfissional = transport.getHeaderTransport().getProfissionalCNS();
    String cnes = transport.getHeaderTransport().getCnes();
    String codigoIbge = transport.getHeaderTransport().getCodigoIbgeMunicipio();

    // Each entry gets its own DTO, so values from one professional never carry over to the next.
    // Duplicate entries produce duplicate load calls.
    for (ProfissionalCboRowItemTransport
        profissionalCboRowItemTransport : transport.getProfissionais()) {

      FatoAtividadeColetivaProfissionaisParticipantes.FatoAtividadeColetivaProfissionaisParticipantesServiceDTO dto =
          new FatoAtividadeColetivaProfissionaisParticipantes.FatoAtividadeColetivaProfissionaisParticipantesServiceDTO();

      dto.setCoFatAtividadeColetiva(coFatAtividadeColetiva);
      dto.setTipoFicha(tipoFicha);
      dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
      dto.setCdsTipoOrigem(transport.getTbCdsOrigem());
      dto.setCnes(cnes);
      dto.setIne(ine);
      dto.setCodigoCbo(cboCodigo);
      dto.setCnsProfissional(cnsProfissional);
      dto.setData(dataAtendimento);
      dto.setTurno(transport.getTurno());
      dto.setUuidFicha(uuidFicha);
      dto.setUuidDadoTransp(uuidDadoTransp);
      dto.setCodigoIbge(codigoIbge);

      // Only the listed professional's CNS and CBO differ between rows; all other fields repeat
      // the header values.
      dto.setCnsProfissionalParticipante(profissionalCboRowItemTransport.getCnsProfissional());
      dto.setCodigoCboParticipante(profissionalCboRowItemTransport.getCodigoCbo2002());

      this.fatoAtividadeColetivaProfissionaisParticipantes.load(reportEtlContext, dto);
    }
  }

  /**
   * Builds the group-activity detail row. It sets a boolean flag for every recognised
   * target-audience, practice and health-theme code, then adds the procedure code and loads the
   * row.
   */
  private void extractFatoAtividadeColetivaExternaService(
      ReportEtlContext reportEtlContext,
      FichaAtividadeColetivaTransport transport,
      Long tipoFicha,
      Long tipoOrigemDadoTransp,
      Long coFatAtividadeColetiva,
      String uuidDadoTransp)
      throws ETLException {

    String uuidFicha = transport.getUuidFicha();
    String cboCodigo = transport.getHeaderTransport().getCboCodigo_2002();
    Date dataAtendimento = transport.getHeaderTransport().getDataAtendimento();
    String ine = transport.getHeaderTransport().getIne();
    String cnsProfissional = transport.getHeaderTransport().getProfissionalCNS();
    String cnes = transport.getHeaderTransport().getCnes();
    String codigoIbge = transport.getHeaderTransport().getCodigoIbgeMunicipio();

    FatoAtividadeColetivaExternaService.FatoAtividadeColetivaExternaServiceDTO dto =
        new FatoAtividadeColetivaExternaService.FatoAtividadeColetivaExternaServiceDTO();

    dto.setCoFatAtividadeColetiva(coFatAtividadeColetiva);
    dto.setTipoFicha(tipoFicha);
    dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
    dto.setCdsTipoOrigem(transport.getTbCdsOrigem());
    dto.setCnes(cnes);
    dto.setIne(ine);
    dto.setCodigoCbo(cboCodigo);
    dto.setCnsProfissional(cnsProfissional);
    dto.setData(dataAtendimento);
    dto.setTurno(transport.getTurno());
    dto.setUuidFicha(uuidFicha);
    dto.setUuidDadoTransp(uuidDadoTransp);
    dto.setCodigoIbge(codigoIbge);
    dto.setTipoAtividade(transport.getAtividadeTipo());

    // PUBLICO ALVO
    if (transport.getPublicoAlvo() != null) {
      // Flags are only ever set to true, so duplicate codes are harmless: a list of two identical
      // codes sets the same flag twice with the same result. A flag whose code is absent keeps
      // whatever value the new DTO starts with.
      for (Long codigoPublicoAlvo : transport.getPublicoAlvo()) {

        // Ids that match no enum constant give null and are skipped without error.
        CdsPublicoAlvoDbEnum dbEnum = CdsPublicoAlvoDbEnum.getDbEnumById(codigoPublicoAlvo);

        if (dbEnum != null) {
          // The switch has no default case, so a recognised constant without a case here changes
          // no flag.
          switch (dbEnum) {
            case COMUNIDADE_EM_GERAL:
              dto.setPublicoAlvoComunidadeGeral(true);
              break;

            case CRIANCA_0_A_3_ANOS:
              dto.setPublicoAlvoCrianca03Anos(true);
              break;

            case CRIANCA_4_A_5_ANOS:
              dto.setPublicoAlvoCrianca45Anos(true);
              break;

            case CRIANCA_6_A_11_ANOS:
              dto.setPublicoAlvoCrianca611Anos(true);
              break;

            case ADOLESCENTE:
              dto.setPublicoAlvoAdolescente(true);
              break;

            case MULHER:
              dto.setPublicoAlvoMulher(true);
              break;

            case GESTANTE:
              dto.setPublicoAlvoGestante(true);
              break;

            case HOMEM:
              dto.setPublicoAlvoHomem(true);
              break;

            case FAMILIARES:
              dto.setPublicoAlvoFamiliares(true);
              break;

            case IDOSO:
              dto.setPublicoAlvoIdoso(true);
              break;

            case PESSOAS_COM_DOENCAS_CRONICAS:
              dto.setPublicoAlvoPessoasDoencasCronicas(true);
              break;

            case USUARIO_DE_TABACO:
              dto.setPublicoAlvoUsuarioTabaco(true);
              break;

            case USUARIO_DE_ALCOOL:
              dto.setPublicoAlvoUsuarioAlcool(true);
              break;

            case USUARIO_DE_OUTRAS_DROGAS:
              dto.setPublicoAlvoUsuarioOutrasDrogas(true);
              break;

            case PESSOAS_DE_SOFRIMENTO_MENTAL_SAUDE_MENTAL:
              dto.setPublicoAlvoPessoasSofrTransMental(true);
              break;

            case PROFISSIONAL_DE_EDUCACAO:
              dto.setPublicoAlvoProfissionalEducacao(true);
              break;

            case ADOLESCENTE_EM_ATENDIMENTO_SOCIOEDUCATIVO_EM_MEIO_ABERTO:
              dto.setPublicoAlvoAdolescenteSocioedAberto(true);
              break;

            case ADOLESCENTE_EM_ATENDIMENTO_SOCIOEDUCATIVO_EM_MEIO_FECHADO:
              dto.setPublicoAlvoAdolescenteSocioedFechado(true);
              break;

            case OUTROS:
              dto.setPublicoAlvoOutros(true);
              break;
          }
        }
      }
    }

    // PRATICAS E SAUDE
    if (transport.getPraticasEmSaude() != null) {
      // Each practice code sets its matching flag. Codes that map to no enum value are skipped,
      // and enum values without a case leave every flag untouched.
      for (Long codigoPraticaSaude : transport.getPraticasEmSaude()) {

        // CdsPraticasTemaSaudeDbEnum holds both practice and theme constants. This switch only has
        // cases for practice constants, so an id in this list that resolves to a theme constant
        // sets no flag.
        CdsPraticasTemaSaudeDbEnum dbEnum = CdsPraticasTemaSaudeDbEnum.getDbEnumById(codigoPraticaSaude);
        if (dbEnum == null) {
          continue;
        }

        switch (dbEnum) {
          case ANTROPOMETRIA:
            dto.setPraticasEmSaudeAntropometria(true);
            break;

          case APLICACAO_TOPICA_DE_FLUOR:
            dto.setPraticasEmSaudeAplicTopiFluor(true);
            break;

          case DESENVOLVIMENTO_DA_LINGUAGEM:
            dto.setPraticasEmSaudeDesenvLinguagem(true);
            break;

          case ESCOVACAO_DENTAL_SUPERVISIONADA:
            dto.setPraticasEmSaudeEscovSupervisionada(true);
            break;

          case FORNECIMENTO_KIT_BUCAL:
            dto.setPraticasEmSaudeFornecimentoKitBucal(true);
            break;

          case PRATICAS_CORPORAIS_ATIVIDADE_FISICA:
            dto.setPraticasEmSaudePratCorpAtivFisica(true);
            break;

          case PROGRAMA_NACIONAL_CONTROLE_TABAGISMO_1:
            dto.setPraticasEmSaudePnct1(true);
            break;

          case PROGRAMA_NACIONAL_CONTROLE_TABAGISMO_2:
            dto.setPraticasEmSaudePnct2(true);
            break;

          case PROGRAMA_NACIONAL_CONTROLE_TABAGISMO_3:
            dto.setPraticasEmSaudePnct3(true);
            break;

          case PROGRAMA_NACIONAL_CONTROLE_TABAGISMO_4:
            dto.setPraticasEmSaudePnct4(true);
            break;

          case PROGRAMA_NACIONAL_CONTROLE_TABAGISMO_MANUTENCAO:
            dto.setPraticasEmSaudePnctManutencao(true);
            break;

          case SAUDE_ADITIVA:
            dto.setPraticasEmSaudeSaudeAuditiva(true);
            break;

          case SAUDE_OCULAR:
            dto.setPraticasEmSaudeSaudeOcular(true);
            break;

          case VERIFICACAO_DA_SITUACAO_VACINAL:
            dto.setPraticasEmSaudeSituacaoVacinal(true);
            break;

          case OUTRAS_PRATICAS:
            dto.setPraticasEmSaudeOutras(true);
            break;

          case OUTRO_PROCEDIMENTO_COLETIVO:
            dto.setPraticasEmSaudeOutroProcedimento(true);
            break;
        }
      }
    }

    // TEMAS PARA SAUDE
    if (transport.getTemasParaSaude() != null) {
      // Health themes use the same enum as practices, but only theme constants have cases here. A
      // practice id sent in the theme list therefore sets nothing.
      for (Long codigoTemaSaude : transport.getTemasParaSaude()) {

        // The same null check as for practices: unknown ids are dropped and the loop continues.
        CdsPraticasTemaSaudeDbEnum dbEnum = CdsPraticasTemaSaudeDbEnum.getDbEnumById(codigoTemaSaude);
        if (dbEnum == null) {
          continue;
        }

        // This theme-to-flag mapping is repeated in the meeting loader. A new theme needs a case
        // in both switches, or the two detail rows will disagree.
        switch (dbEnum) {
          case ACOES_COMBATE_AEDES_AEGYPTI:
            dto.setTemasParaSaudeCombAedesAegyp(true);
            break;

          case AGRAVOS_E_DOENCAS_NEGLIGENCIADAS:
            dto.setTemasParaSaudeAgravosNegligen(true);
            break;

          case ALIMENTACAO_SAUDAVEL:
            dto.setTemasParaSaudeAlimentSaudavel(true);
            break;

          case AUTOCUIDADO_DE_PESSOAS_COM_DOENCAS_CRONICAS:
            dto.setTemasParaSaudePessDoencasCronicas(true);
            break;

          case CIDADANIA_E_DIREITOS_HUMANOS:
            dto.setTemasParaSaudeCidadDireitosHumanos(true);
            break;

          case PREVENCAO_AO_USO_DE_ALCOOL_TABACO_E_OUTRAS_DROGAS:
            dto.setTemasParaSaudeDependenQuimica(true);
            break;

          case ENVELHECIMENTO_CLIMATERIO_ANDROPAUSA_ETC:
            dto.setTemasParaSaudeEnvelhecimento(true);
            break;

          case PLANTAS_MEDICINAIS_FITOTERAPIA:
            dto.setTemasParaSaudePlantMedFitoterapia(true);
            break;

          case PREVENCAO_DA_VIOLENCIA_E_PROMOCAO_DA_CULTURA_DA_PAZ:
            dto.setTemasParaSaudePrevenViolencia(true);
            break;

          case SAUDE_AMBIENTAL:
            dto.setTemasParaSaudeSaudeAmbiental(true);
            break;

          case SAUDE_BUCAL:
            dto.setTemasParaSaudeSaudeBucal(true);
            break;

          case SAUDE_DO_TRABALHADOR:
            dto.setTemasParaSaudeSaudeTrabalhador(true);
            break;

          case SAUDE_MENTAL:
            dto.setTemasParaSaudeSaudeMental(true);
            break;

          case SAUDE_SEXUAL_E_REPRODUTIVA:
            dto.setTemasParaSaudeSaudeSexRepro(true);
            break;

          case SEMANA_SAUDE_NA_ESCOLA:
            dto.setTemasParaSaudeSemanaSaudeEscola(true);
            break;

          case AMAMENTACAO:
            dto.setTemasParaSaudeAmamentacao(true);
            break;

          case ALIMENTACAO_COMPLEMENTAR_SAUDAVEL:
            dto.setTemasParaSaudeIntroAlimentar(true);
            break;

          case OUTROS_TEMAS:
            dto.setTemasParaSaudeOutros(true);
            break;
        }
      }
    }

    // The procedure code is set after the flags; its order relative to them has no effect because
    // they touch different fields.
    dto.setCodigoProcedimento(transport.getProcedimento());

    // Loaded once per form, and only when the activity category is not REUNIAO.
    this.fatoAtividadeColetivaExternaService.load(reportEtlContext, dto);
  }

  /**
   * Builds the meeting detail row. Unlike the group row it has meeting-theme flags, has no
   * target-audience or practice flags, and no procedure code.
   */
  private void extractFatoAtividadeColetivaInternaService(
      ReportEtlContext reportEtlContext,
      FichaAtividadeColetivaTransport transport,
      Long tipoFicha,
      Long tipoOrigemDadoTransp,
      Long coFatAtividadeColetiva,
      String uuidDadoTransp)
      throws ETLException {

    String uuidFicha = transport.getUuidFicha();
    String cboCodigo = transport.getHeaderTransport().getCboCodigo_2002();
    Date dataAtendimento = transport.getHeaderTransport().getDataAtendimento();
    String ine = transport.getHeaderTransport().getIne();
    String cnsProfissional = transport.getHeaderTransport().getProfissionalCNS();
    String cnes = transport.getHeaderTransport().getCnes();
    String codigoIbge = transport.getHeaderTransport().getCodigoIbgeMunicipio();

    FatoAtividadeColetivaInternaService.FatoAtividadeColetivaInternaServiceDTO dto =
        new FatoAtividadeColetivaInternaService.FatoAtividadeColetivaInternaServiceDTO();
    dto.setCoFatAtividadeColetiva(coFatAtividadeColetiva);
    dto.setTipoFicha(tipoFicha);
    dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
    dto.setCdsTipoOrigem(transport.getTbCdsOrigem());
    dto.setCnes(cnes);
    dto.setIne(ine);
    dto.setCodigoCbo(cboCodigo);
    dto.setCnsProfissional(cnsProfissional);
    dto.setData(dataAtendimento);
    dto.setTurno(transport.getTurno());
    dto.setUuidFicha(uuidFicha);
    dto.setUuidDadoTransp(uuidDadoTransp);
    dto.setCodigoIbge(codigoIbge);
    dto.setTipoAtividade(transport.getAtividadeTipo());

    // TEMAS PARA REUNIAO
    if (transport.getTemasParaReuniao() != null) {
      // A missing meeting-theme list leaves every meeting-theme flag unset. Codes that resolve to
      // no enum constant are skipped.
      for (Long codigoTemaReuniao : transport.getTemasParaReuniao()) {

        CdsTemaReuniaoDbEnum dbEnum = CdsTemaReuniaoDbEnum.getDbEnumById(codigoTemaReuniao);

        if (dbEnum != null) {
          // Each recognised meeting theme sets one flag to true. With no default case, a constant
          // lacking a case changes nothing.
          switch (dbEnum) {
            case QUESTOES_ADMINISTRATIVAS_FUNCIONAMENTO:
              dto.setTemaReuniaoQuestAdmFunc(true);
              break;

            case PROCESSOS_DE_TRABALHO:
              dto.setTemaReuniaoProcessosTrabalho(true);
              break;

            case DIAGNOSTICO_DO_TERRITORIO_MONITORAMENTO_DO_TERRITORIO:
              dto.setTemaReuniaoDiagMonitTerritorio(true);
              break;

            case PLANEJAMENTO_MONITORAMENTO_DAS_ACOES_DA_EQUIPE:
              dto.setTemaReuniaoPlanMonitEquipe(true);
              break;

            case DISCUSSAO_DE_CASO_PROJETO_TERAPEUTICO_SINGULAR:
              dto.setTemaReuniaoDiscProjTerapeutico(true);
              break;

            case EDUCACAO_PERMANENTE:
              dto.setTemaReuniaoEducaPermanente(true);
              break;

            case VIGILANCIA_EM_SAUDE:
              dto.setTemaReuniaoVigilanciaSaude(true);
              break;

            case OUTROS:
              dto.setTemaReuniaoOutros(true);
              break;
          }
        }
      }
    }

    // TEMAS PARA SAUDE
    if (transport.getTemasParaSaude() != null) {
      // Health themes are also recorded for meetings, using the same mapping as the group loader
      // so both detail rows agree on theme flags.
      for (Long codigoTemaSaude : transport.getTemasParaSaude()) {

        CdsPraticasTemaSaudeDbEnum dbEnum = CdsPraticasTemaSaudeDbEnum.getDbEnumById(codigoTemaSaude);
        if (dbEnum == null) {
          continue;
        }

        switch (dbEnum) {
          case ACOES_COMBATE_AEDES_AEGYPTI:
            dto.setTemasParaSaudeCombAedesAegyp(true);
            break;

          case AGRAVOS_E_DOENCAS_NEGLIGENCIADAS:
            dto.setTemasParaSaudeAgravosNegligen(true);
            break;

          case ALIMENTACAO_SAUDAVEL:
            dto.setTemasParaSaudeAlimentSaudavel(true);
            break;

          case AUTOCUIDADO_DE_PESSOAS_COM_DOENCAS_CRONICAS:
            dto.setTemasParaSaudePessDoencasCronicas(true);
            break;

          case CIDADANIA_E_DIREITOS_HUMANOS:
            dto.setTemasParaSaudeCidadDireitosHumanos(true);
            break;

          case PREVENCAO_AO_USO_DE_ALCOOL_TABACO_E_OUTRAS_DROGAS:
            dto.setTemasParaSaudeDependenQuimica(true);
            break;

          case ENVELHECIMENTO_CLIMATERIO_ANDROPAUSA_ETC:
            dto.setTemasParaSaudeEnvelhecimento(true);
            break;

          case PLANTAS_MEDICINAIS_FITOTERAPIA:
            dto.setTemasParaSaudePlantMedFitoterapia(true);
            break;

          case PREVENCAO_DA_VIOLENCIA_E_PROMOCAO_DA_CULTURA_DA_PAZ:
            dto.setTemasParaSaudePrevenViolencia(true);
            break;

          case SAUDE_AMBIENTAL:
            dto.setTemasParaSaudeSaudeAmbiental(true);
            break;

          case SAUDE_BUCAL:
            dto.setTemasParaSaudeSaudeBucal(true);
            break;

          case SAUDE_DO_TRABALHADOR:
            dto.setTemasParaSaudeSaudeTrabalhador(true);
            break;

          case SAUDE_MENTAL:
            dto.setTemasParaSaudeSaudeMental(true);
            break;

          case SAUDE_SEXUAL_E_REPRODUTIVA:
            dto.setTemasParaSaudeSaudeSexRepro(true);
            break;

          case SEMANA_SAUDE_NA_ESCOLA:
            dto.setTemasParaSaudeSemanaSaudeEscola(true);
            break;

          case AMAMENTACAO:
            dto.setTemasParaSaudeAmamentacao(true);
            break;

          case ALIMENTACAO_COMPLEMENTAR_SAUDAVEL:
            dto.setTemasParaSaudeIntroAlimentar(true);
            break;

          case OUTROS_TEMAS:
            dto.setTemasParaSaudeOutros(true);
            break;
        }
      }
    }

    // Loaded once per form, and only for the REUNIAO category, so a form never gets both a meeting
    // and a group detail row.
    this.fatoAtividadeColetivaInternaService.load(reportEtlContext, dto);
  }

  /**
   * Writes one row per participant, repeating the form and header fields on each row next to that
   * participant's own data.
   */
  private void extractFatoAtividadeColetivaParticipantesService(
      ReportEtlContext reportEtlContext,
      FichaAtividadeColetivaTransport transport,
      Long tipoFicha,
      Long tipoOrigemDadoTransp,
      Long coFatAtividadeColetiva,
      String uuidDadoTransp)
      throws ETLException {

    // A missing participant list writes nothing; the registered-participant count stored on the
    // main fact is then 0.
    if (transport.getParticipantes() == null) {
      return;
    }

    String uuidFicha = transport.getUuidFicha();
    String cboCodigo = transport.getHeaderTransport().getCboCodigo_2002();
    Date dataAtendimento = transport.getHeaderTransport().getDataAtendimento();
    String ine = transport.getHeaderTransport().getIne();
    String cnsProfissional = transport.getHeaderTransport().getProfissionalCNS();
    String cnes = transport.getHeaderTransport().getCnes();
    String codigoIbge = transport.getHeaderTransport().getCodigoIbgeMunicipio();

    // The number of load calls equals the number of list entries, which matches the registered
    // count stored on the main fact.
    for (ParticipanteRowItemTransport
        participanteRowItemTransport : transport.getParticipantes()) {

      // The DTO type is nested in the participants service, so rows built here go only to that
      // service.
      FatoAtividadeColetivaParticipantesService.FatoAtividadeColetivaInternaServiceDTO dto =
          new FatoAtividadeColetivaParticipantesService.FatoAtividadeColetivaInternaServiceDTO();

      dto.setCoFatAtividadeColetiva(coFatAtividadeColetiva);
      dto.setTipoFicha(tipoFicha);
      dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
      dto.setCdsTipoOrigem(transport.getTbCdsOrigem());
      dto.setCnes(cnes);
      dto.setIne(ine);
      dto.setCodigoCbo(cboCodigo);
      dto.setCnsProfissional(cnsProfissional);
      dto.setData(dataAtendimento);
      dto.setTurno(transport.getTurno());
      dto.setUuidFicha(uuidFicha);
      dto.setUuidDadoTransp(uuidDadoTransp);
      dto.setCodigoIbge(codigoIbge);
      dto.setTipoAtividade(transport.getAtividadeTipo());

      // Participant identity, CPF status with its justification, birth date and sex are copied
      // from the entry as given, with no validation here.
      dto.setParticipanteCns(
          participanteRowItemTransport.getCnsParticipante());
      dto.setParticipanteCpf(
          participanteRowItemTransport.getCpfParticipante());
      dto.setStNaoPossuiCpf(
          participanteRowItemTransport.getStCidadaoNaoPossuiCpf());
      dto.setJustificativaNaoPossuiCpf(
          participanteRowItemTransport.getJustificativaCidadaoNaoPossuiCpf());
      dto.setParticipanteDataNascimento(
          participanteRowItemTransport.getDataNascimento());
      dto.setParticipanteSexo(
          participanteRowItemTransport.getSexo());
      // Per-participant outcome fields such as the changed-assessment mark, the smoking and
      // group-dropout answers, height and weight are copied unchanged.
      dto.setStAvaliacaoAlterada(
          participanteRowItemTransport.getAvaliacaoAlterada());
      dto.setPcntCessouHabitoFumar(
          participanteRowItemTransport.getCessouHabitoFumar());
      dto.setPcntAbandonouGrupo(
          participanteRowItemTransport.getAbandonouGrupo());
      dto.setParticipanteAltura(
          participanteRowItemTransport.getAltura());
      dto.setParticipantePeso(
          participanteRowItemTransport.getPeso());

      this.fatoAtividadeColetivaParticipantesService.load(reportEtlContext, dto);
    }
  }

  /**
   * Spring uses this single constructor for injection, and each collaborator is stored in the
   * final field of the same name.
   */
  public ExtractFichaAtividadeColetivaService(
      final TransportProcessorImpl cdsProcessor,
      final FatoAtividadeColetivaServiceImpl fatoAtividadeColetivaServiceImpl,
      final FatoAtividadeColetivaExternaService fatoAtividadeColetivaExternaService,
      final FatoAtividadeColetivaInternaService fatoAtividadeColetivaInternaService,
      final FatoAtividadeColetivaParticipantesService fatoAtividadeColetivaParticipantesService,
      final FatoAtividadeColetivaProfissionaisParticipantes
          fatoAtividadeColetivaProfissionaisParticipantes,
      final FatoFichasServiceImpl fatoFichasService) {

    this.cdsProcessor = cdsProcessor;
    this.fatoAtividadeColetivaServiceImpl = fatoAtividadeColetivaServiceImpl;
    this.fatoAtividadeColetivaExternaService = fatoAtividadeColetivaExternaService;
    this.fatoAtividadeColetivaInternaService = fatoAtividadeColetivaInternaService;
    this.fatoAtividadeColetivaParticipantesService = fatoAtividadeColetivaParticipantesService;
    this.fatoAtividadeColetivaProfissionaisParticipantes =
        fatoAtividadeColetivaProfissionaisParticipantes;
    this.fatoFichasService = fatoFichasService;
  }
}
