/*
 * Turns a home-visit form from the transport layer into reporting facts: one record row for the
 * form and one visit row for each visit it lists. The transport entry point converts the raw
 * request into the form's master transport. It then hands off to the public overload, which
 * rejects forms whose header has no IBGE municipality code. That overload loads the record row
 * first and the visit rows second, each through its own fact service. While building each visit
 * row it also passes any IVCF data on to the IVCF extractor, before that visit row is loaded. The
 * same ReportEtlContext is handed to every service call.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ETLHelper;
import br.gov.alnovex.report.business.impl.etl.fato.fichas.FatoFichasServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.visitadomiciliar.FatoVisitaDomiciliarService;
import br.gov.bradebex.esus.cds.common.api.enums.visitadomiciliar.MotivoVisitaDbEnum;
import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;
import br.gov.bradebex.esus.cds.transport.dto.visitadomiciliar.FichaVisitaDomiciliarChildTransport;
import br.gov.bradebex.esus.cds.transport.dto.visitadomiciliar.FichaVisitaDomiciliarMasterTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import com.lantanor.util.StringUtils;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The injected services are called only from the extract methods below, which keep no state of
 * their own between calls.
 */
@Component
public class ExtractFichaVisitaDomiciliarService extends AbstractSetpExtractStarter {

    private static final Logger log = LoggerFactory.getLogger(ExtractFichaVisitaDomiciliarService.class);

    @Inject
    private TransportProcessorImpl cdsProcessor;

    @Inject
    private FatoVisitaDomiciliarService fatoVisitaDomiciliarService;

    @Inject
    private FatoFichasServiceImpl fatoFichasService;

    /**
     * This extractor is called only for visits whose IVCF data is non-null, once for each such
     * visit.
     */
    @Inject
    private ExtractIvcfService extractIvcfService;

    /**
     * This data-type id is also the tipoFicha value that the transport entry point passes to the
     * overload below.
     */
    @Override
    public TipoDadoTranspEnum tipoDadoTransp() {
        return TipoDadoTranspEnum.CDS_FICHA_VISITA_DOMICILIAR;
    }

    @Override
    public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
            throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
        // The cast assumes the processor returns a FichaVisitaDomiciliarMasterTransport for this
        // data type; any other result fails here with ClassCastException before anything is
        // loaded.
        FichaVisitaDomiciliarMasterTransport dto = (FichaVisitaDomiciliarMasterTransport) cdsProcessor.processTransportMigrated(request);
        // The form type id is fixed here, while the origin type and transport UUID come from the
        // request.
        extract(reportEtlContext, dto, TipoDadoTranspEnum.CDS_FICHA_VISITA_DOMICILIAR.getId(), request.getTpOrigemDadoTransp(), request.getUuidDadoTransp());
    }

    /**
     * Callers that already hold a decoded form can enter here directly and choose their own
     * tipoFicha; the IVCF call further down still uses the fixed home-visit id.
     */
    public void extract(ReportEtlContext reportEtlContext, FichaVisitaDomiciliarMasterTransport dto, Long tipoFicha, Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {
        // Only the IBGE code is checked. Because this check runs before any load, a form that
        // fails it leaves no record row and no visit rows behind.
        if (dto.getHeaderTransport().getCodigoIbgeMunicipio() == null) {
            throw new ETLException("FVD with UUID " + dto.getUuidFicha() + " n\u00e3o processado. Codigbe is null");
        }

        // The record row is loaded before the visits. If this step throws ETLException, no visit
        // rows are loaded for the form.
        extractFatoFichas(reportEtlContext, dto, tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
        extractFatoVisitaDomiciliar(reportEtlContext, dto, tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
    }

    /**
     * Builds the single form-level row from the header fields, the form origin and both UUIDs,
     * then passes it to the record fact service.
     */
    private void extractFatoFichas(ReportEtlContext reportEtlContext, FichaVisitaDomiciliarMasterTransport dto, Long tipoFicha, Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {

        FatoFichasServiceImpl.FatoFichasDTO fichaHeaderDTO = new FatoFichasServiceImpl.FatoFichasDTO();
        fichaHeaderDTO.setCodigoIbgeMunicipio(dto.getHeaderTransport().getCodigoIbgeMunicipio());
        fichaHeaderDTO.setCnes(dto.getHeaderTransport().getCnes());
        // The record row takes the INE after ETLHelper.adjustment. The visit rows below take the
        // header INE exactly as received.
        fichaHeaderDTO.setIne(ETLHelper.adjustment(dto.getHeaderTransport().getIne()));
        fichaHeaderDTO.setTipoFicha(tipoFicha);
        fichaHeaderDTO.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
        fichaHeaderDTO.setCdsTipoOrigem(dto.getTpCdsOrigem());
        // The record row's form UUID comes from getUuid(), while the visit rows and the IVCF call
        // use getUuidFicha().
        fichaHeaderDTO.setUuidFicha(dto.getUuid());
        fichaHeaderDTO.setUuidDadoTransp(uuidDadoTransp);
        // The header's attendance date is the date of the record row, and it is also the date of
        // every visit row for this form.
        fichaHeaderDTO.setData(dto.getHeaderTransport().getDataAtendimento());

        fatoFichasService.load(reportEtlContext, fichaHeaderDTO);
    }

    /**
     * Builds one visit row for each child transport and loads it right away, so rows are loaded in
     * list order, one service call each.
     */
    private void extractFatoVisitaDomiciliar(ReportEtlContext reportEtlContext, FichaVisitaDomiciliarMasterTransport dto, Long tipoFicha, Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {
        List<FichaVisitaDomiciliarChildTransport> visitasDomiciliares = dto.getVisitasDomiciliares();
        // A null visit list returns with only the record row loaded. An empty list runs the loop
        // zero times and has the same effect.
        if (visitasDomiciliares == null) {
            return;
        }

        // These header values are the same for every visit in the form, so they are read once here
        // and copied into each row.
        UnicaLotacaoHeaderTransport headerForm = dto.getHeaderTransport();
        String uuidFicha = dto.getUuidFicha();

        final String codigoIbgeMunicipio = headerForm.getCodigoIbgeMunicipio();
        final String cboCodigo_2002 = headerForm.getCboCodigo_2002();
        final Date dataAtendimento = headerForm.getDataAtendimento();
        final String ine = headerForm.getIne();
        final String profissionalCNS = headerForm.getProfissionalCNS();
        final String cnes = headerForm.getCnes();

        // Each loop pass starts from a new DTO, so no motive flag or pressure value from one visit
        // carries over to the next.
        for (FichaVisitaDomiciliarChildTransport fichaVisitaDomiciliarChildTransport : visitasDomiciliares) {
            // The row fields come from three sources: the call's parameters, the shared header
            // values above, and the current visit's own fields.
            FatoVisitaDomiciliarService.FatoVisitaDomiciliarServiceDTO fatoDTO = new FatoVisitaDomiciliarService.FatoVisitaDomiciliarServiceDTO();
            fatoDTO.setTipoFicha(tipoFicha);
            fatoDTO.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
            fatoDTO.setCdsTipoOrigem(dto.getTpCdsOrigem());
            fatoDTO.setCodigoIbge(codigoIbgeMunicipio);
            fatoDTO.setCnes(cnes);
            fatoDTO.setIne(ine);
            fatoDTO.setCodigoCbo(cboCodigo_2002);
            fatoDTO.setCnsProfissional(profissionalCNS);
            fatoDTO.setData(dataAtendimento);
            fatoDTO.setTurno(fichaVisitaDomiciliarChildTransport.getTurno());
            fatoDTO.setTipoDeImovel(fichaVisitaDomiciliarChildTransport.getTipoDeImovel());
            fatoDTO.setSexo(fichaVisitaDomiciliarChildTransport.getSexo());
            fatoDTO.setNuProntuario(fichaVisitaDomiciliarChildTransport.getNumProntuario());
            fatoDTO.setDataNascimento(fichaVisitaDomiciliarChildTransport.getDtNascimento());
            fatoDTO.setLatitude(fichaVisitaDomiciliarChildTransport.getLatitude());
            fatoDTO.setLongitude(fichaVisitaDomiciliarChildTransport.getLongitude());
            fatoDTO.setUuidOrigemCadastroDomiciliar(fichaVisitaDomiciliarChildTransport.getUuidOrigemCadastroDomiciliar());
            fatoDTO.setMicroArea(fichaVisitaDomiciliarChildTransport.getMicroArea());
            // The visit's out-of-area status is stored in the field named for the micro-area
            // out-of-area flag.
            fatoDTO.setMicroAreaForaDeArea(fichaVisitaDomiciliarChildTransport.getStForaArea());
            fatoDTO.setDesfechoVisita(fichaVisitaDomiciliarChildTransport.getDesfecho());
            fatoDTO.setUuidFicha(uuidFicha);
            fatoDTO.setUuidDadoTransp(uuidDadoTransp);
            // The flag for a visit shared with another professional comes straight from the child
            // transport.
            fatoDTO.setVisitaCompartilhada(fichaVisitaDomiciliarChildTransport.getStatusVisitaCompartilhadaOutroProfissional());
            fatoDTO.setCnsCidadao(fichaVisitaDomiciliarChildTransport.getCnsCidadao());
            fatoDTO.setCpfCidadao(fichaVisitaDomiciliarChildTransport.getCpfCidadao());
            fatoDTO.setStNaoPossuiCpf(fichaVisitaDomiciliarChildTransport.getStCidadaoNaoPossuiCpf());
            fatoDTO.setJustificativaNaoPossuiCpf(fichaVisitaDomiciliarChildTransport.getJustificativaCidadaoNaoPossuiCpf());
            fatoDTO.setPeso(fichaVisitaDomiciliarChildTransport.getPesoAcompanhamentoNutricional());
            fatoDTO.setAltura(fichaVisitaDomiciliarChildTransport.getAlturaAcompanhamentoNutricional());
            // Glucose and temperature pass through StringUtils.castToString with a null second
            // argument before they are stored as strings.
            fatoDTO.setGlicemia(StringUtils.castToString(fichaVisitaDomiciliarChildTransport.getGlicemia(),null));
            fatoDTO.setTipoGlicemia(fichaVisitaDomiciliarChildTransport.getTipoGlicemia());
            fatoDTO.setTemperatura(StringUtils.castToString(fichaVisitaDomiciliarChildTransport.getTemperatura(), null));
            // Blood pressure is stored as a single "systolic/diastolic" string. For example,
            // systolic 120 and diastolic 80 give "120/80".
            Integer pressaoSistolica = fichaVisitaDomiciliarChildTransport.getPressaoSistolica(); 
            Integer pressaoDiastolica = fichaVisitaDomiciliarChildTransport.getPressaoDiastolica(); 
            // If either reading is null, setPressaoArterial is never called and the row keeps its
            // default pressure value.
            if(pressaoSistolica != null && pressaoDiastolica != null) {
            	fatoDTO.setPressaoArterial(pressaoSistolica + "/" + pressaoDiastolica);
            }
            
            // Each visit reason only switches a flag to true. Nothing resets a flag, so a repeated
            // reason id gives the same result as a single one. Reasons not listed in a switch
            // leave its flags untouched, and unknown reason ids are skipped.
            if (fichaVisitaDomiciliarChildTransport.getMotivosVisita() != null) {
                for (Long idMotivoVisita : fichaVisitaDomiciliarChildTransport.getMotivosVisita()) {
                    // Each stored id is mapped to a MotivoVisitaDbEnum. An id that maps to null is
                    // skipped here before either switch can see it.
                    final MotivoVisitaDbEnum motivoVisita = MotivoVisitaDbEnum.getDbEnumById(idMotivoVisita);
                    if (motivoVisita == null) {
                        continue;
                    }
                    // The first switch covers the general reasons, including four active-search
                    // reasons (consultation, exam, vaccine and Bolsa Familia conditions) that map
                    // to BuscaAtiva flags 1 to 4. Any other reason falls through to default
                    // without error, so the enum can then reach the group checks below.
                    switch (motivoVisita) {
                        case CADASTRAMENTO_ATUALIZACAO:
                            fatoDTO.setStMotVisCadAtt(true);
                            break;
                        case VISITA_PERIODICA:
                            fatoDTO.setStMotVisVisitaPeriodica(true);
                            break;
                        case EGRESSO_INTERNACAO:
                            fatoDTO.setStMotVisEngressoInternacao(true);
                            break;
                        case CONTROLE_AMBIENTES_VETORES:
                            fatoDTO.setStMotVisCtrlAmbnteVetor(true);
                            break;
                        case CONVITE_ATIVIDADES_CAMPANHA:
                            fatoDTO.setStMotVisConvteAtviddCltva(true);
                            break;
                        case ORIENTACAO_PREVENCAO:
                            fatoDTO.setStMotVisOrintacaoPrevncao(true);
                            break;
                        case OUTROS:
                            fatoDTO.setStMotVisOutros(true);
                            break;
                        // The active-search reasons are set in this switch directly, with no
                        // membership check against a group.
                        case CONSULTA:
                            fatoDTO.setStMotVisBuscaAtiva1(true);
                            break;
                        case EXAME:
                            fatoDTO.setStMotVisBuscaAtiva2(true);
                            break;
                        case VACINA:
                            fatoDTO.setStMotVisBuscaAtiva3(true);
                            break;
                        case CONDICIONALIDADES_BOLSA_FAMILIA:
                            fatoDTO.setStMotVisBuscaAtiva4(true);
                            break;
                        default:
                            break;
                    }

                    // The follow-up switch runs only for reasons in the enum's follow-up group. A
                    // reason in that group with no case here throws RuntimeException, not
                    // ETLException. That aborts the whole call, leaving rows loaded up to the
                    // previous visit.
                    if (MotivoVisitaDbEnum.getAcompanhamento().contains(motivoVisita)) {
                        switch (motivoVisita) {
                            // For example, a visit whose reasons are VISITA_PERIODICA and
                            // HIPERTENSAO sets the periodic flag in the first switch. If the group
                            // includes HIPERTENSAO, it then sets follow-up flag 7 here.
                            case GESTANTE:
                                fatoDTO.setStMotVisAcompanhamento1(true);
                                break;
                            case PUERPERA:
                                fatoDTO.setStMotVisAcompanhamento2(true);
                                break;
                            case RECEMNASCIDO:
                                fatoDTO.setStMotVisAcompanhamento3(true);
                                break;
                            case CRIANCA:
                                fatoDTO.setStMotVisAcompanhamento4(true);
                                break;
                            case DESNUTRICAO:
                                fatoDTO.setStMotVisAcompanhamento5(true);
                                break;
                            case REABILITACAO_DEFICIENCIA:
                                fatoDTO.setStMotVisAcompanhamento6(true);
                                break;
                            case HIPERTENSAO:
                                fatoDTO.setStMotVisAcompanhamento7(true);
                                break;
                            case DIABETES:
                                fatoDTO.setStMotVisAcompanhamento8(true);
                                break;
                            case ASMA:
                                fatoDTO.setStMotVisAcompanhamento9(true);
                                break;
                            case DPOC_ENFISEMA:
                                fatoDTO.setStMotVisAcompanhamento10(true);
                                break;
                            case CANCER:
                                fatoDTO.setStMotVisAcompanhamento11(true);
                                break;
                            case OUTRASDOENCASCRONICAS:
                                fatoDTO.setStMotVisAcompanhamento12(true);
                                break;
                            case HANSENIASE:
                                fatoDTO.setStMotVisAcompanhamento13(true);
                                break;
                            case TUBERCULOSE:
                                fatoDTO.setStMotVisAcompanhamento14(true);
                                break;
                            case SINTOMATICOS_RESPIRATORIOS:
                                fatoDTO.setStMotVisAcompanhamento15(true);
                                break;
                            case TABAGISTA:
                                fatoDTO.setStMotVisAcompanhamento16(true);
                                break;
                            case DOMICILIADOS_ACAMADOS:
                                fatoDTO.setStMotVisAcompanhamento17(true);
                                break;
                            case VULNERABILIDADE_SOCIAL:
                                fatoDTO.setStMotVisAcompanhamento18(true);
                                break;
                            case BOLSA_FAMILIA:
                                fatoDTO.setStMotVisAcompanhamento19(true);
                                break;
                            case SAUDE_MENTAL:
                                fatoDTO.setStMotVisAcompanhamento20(true);
                                break;
                            case USUARIO_ALCOOL:
                                fatoDTO.setStMotVisAcompanhamento21(true);
                                break;
                            case USUARIO_OUTRAS_DROGAS:
                                fatoDTO.setStMotVisAcompanhamento22(true);
                                break;
                            case PESSOA_IDOSA:
                                fatoDTO.setStMotVisAcompanhamento23(true);
                                break;
                            default:
                                throw new RuntimeException("Erro inesperado! Codigo " + motivoVisita + " n\u00e3o mapeado para Acompanhamento");
                        }
                    }

                    // The vector-control switch follows the same rule for the enum's environmental
                    // and vector-control group. Its four cases map to vector flags 1 to 4, and any
                    // other member of the group throws RuntimeException.
                    if (MotivoVisitaDbEnum.getControleAmbientalVetorial().contains(motivoVisita)) {
                        switch (motivoVisita) {
                            case ACAO_EDUCATIVA:
                                fatoDTO.setStMtVsCtrlAmbnteVetor1(true);
                                break;
                            case IMOVEL_COM_FOCO:
                                fatoDTO.setStMtVsCtrlAmbnteVetor2(true);
                                break;
                            case ACAO_MECANICA:
                                fatoDTO.setStMtVsCtrlAmbnteVetor3(true);
                                break;
                            case TRATAMENTO_FOCAL:
                                fatoDTO.setStMtVsCtrlAmbnteVetor4(true);
                                break;
                            default:
                                throw new RuntimeException("Erro Inexperado! Codigo " + motivoVisita + " n\u00e3o mapeado para ControleAmbientalVetoria");
                        }
                    }
                }
            }

            // IVCF data is extracted before this visit's row is loaded, using the shared header
            // values, the visit's citizen CNS and CPF, and the home-visit type id.
            if (fichaVisitaDomiciliarChildTransport.getIvcf() != null) {
                // If this call throws, the current visit row is never loaded and the remaining
                // visits are not processed.
                this.extractIvcfService.extract(reportEtlContext, fichaVisitaDomiciliarChildTransport.getIvcf(), uuidFicha,
                        fichaVisitaDomiciliarChildTransport.getCnsCidadao(), fichaVisitaDomiciliarChildTransport.getCpfCidadao(),
                        TipoDadoTranspEnum.CDS_FICHA_VISITA_DOMICILIAR.getId(), cnes, codigoIbgeMunicipio, ine, cboCodigo_2002, profissionalCNS, dataAtendimento);
            }

            // Loading happens once per visit, after all of its flags and fields are set. Changing
            // anything in fatoDTO after this call has no effect on the row just loaded.
            fatoVisitaDomiciliarService.load(reportEtlContext, fatoDTO);
        }
    }
}
