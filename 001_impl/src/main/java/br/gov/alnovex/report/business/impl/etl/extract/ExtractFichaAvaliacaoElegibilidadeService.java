/*
 * Turns one eligibility-assessment ficha received through the CDS transport into two report facts.
 * The interface extract decodes the request with the transport processor, casts the result, and
 * passes it to the public overload with the ficha type id, the origin type and the
 * transported-data UUID from the request. The overload rejects a ficha without a municipality IBGE
 * code. It then loads a generic ficha fact through FatoFichasServiceImpl and afterwards a detailed
 * assessment fact through FatoAvaliacaoElegibilidadeServiceImpl, and both are built from the same
 * header values. Coded condition and inelegibility lists become numbered boolean flags on the
 * detailed DTO, and the three injected collaborators are the only state the class holds.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ETLHelper;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractLotacaoHeaderFicha;
import br.gov.alnovex.report.business.impl.etl.fato.avaliacaoelegibilidade.FatoAvaliacaoElegibilidadeServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.avaliacaoelegibilidade.model.FatoAvaliacaoElegibilidadeDTO;
import br.gov.alnovex.report.business.impl.etl.fato.fichas.FatoFichasServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.avaliacaoelegibilidade.FichaAvaliacaoElegibilidadeTransport;
import br.gov.bradebex.esus.model.res.enums.TipoInelegivelDbEnum;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;
import br.ufsc.bridge.pec.backend.integration.enums.SituacaoPresenteDbEnum;

import org.springframework.stereotype.Component;

/**
 * Spring component extending AbstractSetpExtractStarter that handles only the
 * eligibility-assessment data type returned by tipoDadoTransp.
 */
@Component
public class ExtractFichaAvaliacaoElegibilidadeService extends AbstractSetpExtractStarter {

    /**
     * Decodes the raw transport request; extract casts its result to
     * FichaAvaliacaoElegibilidadeTransport, so any other result type fails there with
     * ClassCastException.
     */
    private final TransportProcessorImpl cdsProcessor;

    /**
     * Receives the fully populated assessment DTO as the very last step of extraction.
     */
    private final FatoAvaliacaoElegibilidadeServiceImpl fatoAvaliacaoElegibilidade;

    /**
     * Receives the generic per-ficha DTO, which is always loaded before the assessment DTO.
     */
    private final FatoFichasServiceImpl fatoFichasService;

    /**
     * The id of this same constant is what extract passes on as tipoFicha, so both facts record
     * the type reported here.
     */
    @Override
    public TipoDadoTranspEnum tipoDadoTransp() {
        return TipoDadoTranspEnum.CDS_FICHA_AVALIACAO_ELEGIBILIDADE;
    }

    @Override
    public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
            throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
        // The cast happens before anything is loaded, so a wrong transport type produces no fact;
        // the checked exceptions declared above propagate unchanged from the processor or from the
        // overload.
        FichaAvaliacaoElegibilidadeTransport transport = (FichaAvaliacaoElegibilidadeTransport) this.cdsProcessor.processTransportMigrated(request);

        // The origin type and the transported-data UUID come from the request, while the ficha
        // UUID used later is read from the transport itself.
        this.extract(reportEtlContext, transport, TipoDadoTranspEnum.CDS_FICHA_AVALIACAO_ELEGIBILIDADE.getId(), request.getTpOrigemDadoTransp(), request.getUuidDadoTransp());
    }

    /**
     * Can also be called with an already decoded transport; tipoFicha and the origin values chosen
     * by the caller are copied into both DTOs without any check.
     */
    public void extract(ReportEtlContext reportEtlContext, FichaAvaliacaoElegibilidadeTransport transport, Long tipoFicha, Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {
        // Checked before either load call, so a ficha without a municipality code produces no fact
        // at all; the message carries the ficha UUID so the rejected ficha can be located.
        if (transport.getHeaderTransport().getCodigoIbgeMunicipio() == null) {
            throw new ETLException("FAE with UUID " + transport.getUuidFicha() + " não processado. Codigbe is null");
        }

        // The generic ficha fact is loaded first; if the assessment load then throws, the first
        // load call has already run, and whether it is undone depends on the context and the fact
        // service.
        this.extractFatoFichas(reportEtlContext, transport, tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
        this.extractFatoAvaliacaoElegibilidade(reportEtlContext, transport, tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
    }

    /**
     * Builds the per-ficha record from the municipality, the principal lotação CNES and INE, the
     * type, both origins, both UUIDs and the attendance date.
     */
    private void extractFatoFichas(ReportEtlContext reportEtlContext, FichaAvaliacaoElegibilidadeTransport transport, Long tipoFicha, Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {
        FatoFichasServiceImpl.FatoFichasDTO dto = new FatoFichasServiceImpl.FatoFichasDTO();
        dto.setCodigoIbgeMunicipio(transport.getHeaderTransport().getCodigoIbgeMunicipio());
        // The principal lotação is read directly from the header here, while the assessment DTO
        // takes its lotação through ExtractLotacaoHeaderFicha.
        dto.setCnes(transport.getHeaderTransport().getLotacaoFormPrincipal().getCnes());
        // Unlike CNES, the INE passes through ETLHelper.adjustment before it is stored.
        dto.setIne(ETLHelper.adjustment(transport.getHeaderTransport().getLotacaoFormPrincipal().getIne()));
        dto.setTipoFicha(tipoFicha);
        dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
        // The CDS origin type is taken from the transport and is kept separate from
        // tipoOrigemDadoTransp, which comes from the request.
        dto.setCdsTipoOrigem(transport.getTpCdsOrigem());
        dto.setUuidFicha(transport.getUuidFicha());
        dto.setUuidDadoTransp(uuidDadoTransp);
        // Uses the same header attendance date as the assessment DTO, so both facts carry the same
        // date.
        dto.setData(transport.getHeaderTransport().getDataAtendimento());
        this.fatoFichasService.load(reportEtlContext, dto);
    }

    /**
     * Copies header, citizen, address, caregiver and clinical fields one to one, turns the two
     * code lists into boolean flags, and loads the DTO once at the end; values are copied without
     * validation, so a null in the transport reaches the DTO as null.
     */
    private void extractFatoAvaliacaoElegibilidade(ReportEtlContext reportEtlContext, FichaAvaliacaoElegibilidadeTransport transport, Long tipoFicha, Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {

        // A new DTO is created on every call, so flags from one ficha never carry over to the
        // next; flags start at whatever the new DTO holds and are only ever set to true.
        FatoAvaliacaoElegibilidadeDTO dto = new FatoAvaliacaoElegibilidadeDTO();
        // UUID nacional da ficha
        dto.setUuidFicha(transport.getUuidFicha());

        // UUID do dado transportado
        dto.setUuidDadoTransp(uuidDadoTransp);

        // Indica qual tipo da ficha
        dto.setTipoFicha(tipoFicha);

        // Tipo de origem do dado transportado
        dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);

        // Tipo de origem do CDS
        dto.setCdsTipoOrigem(transport.getTpCdsOrigem());

        // Código IBGE do município onde ficha foi produzida.
        dto.setCodigoIbgeMunicipio(transport.getHeaderTransport().getCodigoIbgeMunicipio());

        // Lotação principal
        dto.setLotacaoPrincipal(ExtractLotacaoHeaderFicha.extract(transport.getHeaderTransport()));

        // Campos do cabeçalho de lotação de atendimento compartilhado
        dto.setLotacaoAtendimentoCompartilhado(ExtractLotacaoHeaderFicha.extractCompartilhado(transport.getHeaderTransport()));

        // Data da realização do atendimento
        dto.setData(transport.getHeaderTransport().getDataAtendimento());

        // Turno
        dto.setTurno(transport.getTurno());

        // Cns Cidadao
        dto.setCnsCidadao(transport.getCnsCidadao());

        // Cpf Cidadao
        dto.setCpfCidadao(transport.getCpfCidadao());

        // Cidadao Não possui Cpf
        dto.setStNaoPossuiCpf(transport.getStCidadaoNaoPossuiCpf());

        // Justificativa não posse de Cpf
        dto.setJustificativaNaoPossuiCpf(transport.getJustificativaCidadaoNaoPossuiCpf());

        // Data Nascimento Cidadao
        dto.setDataNascimento(transport.getDataNascimentoCidadao());

        // Sexo do Cidadao
        dto.setSexo(transport.getSexoCidadao());

        // Nome do Cidadao
        dto.setNoNome(transport.getNomeCidadao());

        // Nome Social do Cidadao
        dto.setNoNomeSocial(transport.getNomeSocialCidadao());

        // NIS/PIS/PASEP
        dto.setNuNis(transport.getNumeroNisPisPasep());

        // Nome da Mae Cidadao
        dto.setNoNomeMae(transport.getNomeMaeCidadao());

        // Nome do Pai Cidadao
        dto.setNoNomePai(transport.getNomePaiCidadao());

        // Portaria Naturalização
        dto.setNuPortariaNaturalizacao(transport.getPortariaNaturalizacao());

        // Email do Cidadao
        dto.setNoEmail(transport.getEmailCidadao());

        // CEP da da Residencia Cidadao
        dto.setNuCepResidencia(transport.getEndereco().getCep());

        // Bairro da da Residencia Cidadao
        dto.setNoBairroResidencia(transport.getEndereco().getBairro());

        // Logradouro da da Residencia Cidadao
        dto.setNoLogradouroResidencia(transport.getEndereco().getNomeLogradouro());

        // Numero Logradouro da da Residencia Cidadao
        dto.setNuNumLogradouroResidencia(transport.getEndereco().getNumero());

        // Complemento da Residencia Cidadao
        dto.setNoComplementoResidencia(transport.getEndereco().getComplemento());

        // Referencia da Residencia Cidadao
        dto.setNoReferenciaResidencia(transport.getEndereco().getPontoReferencia());

        // Telefone Residencia
        dto.setNuTelefoneResidencia(transport.getEndereco().getTelefoneResidencia());

        // Telefone para Contato
        dto.setNuTelefoneContato(transport.getEndereco().getTelefoneContato());

        // Numero DneUf
        dto.setNuCodigoDneUf(transport.getEndereco().getNumeroDneUf());

        // Procedencia
        dto.setProcedencia(transport.getAtencaoDomiciliarProcedencia());

        // Each known code sets exactly one of condicaoAvaliada1 to condicaoAvaliada24 to true, and
        // none is ever set back to false. For example, a list holding ACAMADO twice and USO_SNG
        // once sets flags 1 and 5 and leaves the other 22 as the new DTO left them.
        if (transport.getCondicoesAvaliadas() != null) {
            // Condicoes Avaliadas
            for (Long codCond : transport.getCondicoesAvaliadas()) {
                // Codes with no matching case fall through to default and are silently dropped;
                // codes getEnumById does not know are skipped, as in the home-care ficha.
                if (SituacaoPresenteDbEnum.getEnumById(codCond) == null) {
                    // Needed because a switch on a null enum reference throws
                    // NullPointerException.
                    continue;
                }
                // The mapping from constant to flag number exists only in these cases; changing a
                // setter here moves that condition into a different DTO field.
                switch (SituacaoPresenteDbEnum.getEnumById(codCond)) {
                    case ACAMADO:
                        dto.setCondicaoAvaliada1(true);
                        break;
                    case DOMICILIADO:
                        dto.setCondicaoAvaliada2(true);
                        break;
                    case ULCERAS_FERIDAS:
                        dto.setCondicaoAvaliada3(true);
                        break;
                    case ACOMPANHAMENTO_NUTRICIONAL:
                        dto.setCondicaoAvaliada4(true);
                        break;
                    case USO_SNG:
                        dto.setCondicaoAvaliada5(true);
                        break;
                    case USO_SNE:
                        dto.setCondicaoAvaliada6(true);
                        break;
                    case USO_GASTRONOMIA:
                        dto.setCondicaoAvaliada7(true);
                        break;
                    case USO_COLOSTOMIA:
                        dto.setCondicaoAvaliada8(true);
                        break;
                    case USO_CISTOSTOMIA:
                        dto.setCondicaoAvaliada9(true);
                        break;
                    case USO_SVD:
                        dto.setCondicaoAvaliada10(true);
                        break;
                    case ACOMPANHAMENTO_PRE_OPERATORIO:
                        dto.setCondicaoAvaliada11(true);
                        break;
                    case ACOMPANHAMENTO_POS_OPERATORIO:
                        dto.setCondicaoAvaliada12(true);
                        break;
                    case ADAPTACAO_USO_ORTESE_PROTESE:
                        dto.setCondicaoAvaliada13(true);
                        break;
                    case REABILITACAO_DOMICILIAR:
                        dto.setCondicaoAvaliada14(true);
                        break;
                    case CUIDADOS_PALIATIVOS_ONCOLOGICOS:
                        dto.setCondicaoAvaliada15(true);
                        break;
                    case CUIDADOS_PALIATIVOS_NAO_ONCOLOGICOS:
                        dto.setCondicaoAvaliada16(true);
                        break;
                    case OXIGENOTERAPIA_DOMICILIAR:
                        dto.setCondicaoAvaliada17(true);
                        break;
                    case USO_TRAQUEOSTOMIA:
                        dto.setCondicaoAvaliada18(true);
                        break;
                    case USO_ASPIRADOR_VIAS_AEREAS:
                        dto.setCondicaoAvaliada19(true);
                        break;
                    case SUPORTE_VENTILATORIO_CPAP:
                        dto.setCondicaoAvaliada20(true);
                        break;
                    case SUPORTE_VENTILATORIO_BIPAP:
                        dto.setCondicaoAvaliada21(true);
                        break;
                    case DIALISE_PERITONIAL:
                        dto.setCondicaoAvaliada22(true);
                        break;
                    case PARACENTESE:
                        dto.setCondicaoAvaliada23(true);
                        break;
                    case MEDICACAO_PARENTERAL:
                        dto.setCondicaoAvaliada24(true);
                        break;
                    default:
                        break;
                }
            }
        }

        // Cid Primário
        dto.setCidPrimario(transport.getCid10Principal());

        // Cid Sec1
        dto.setCidSec1(transport.getCid10SecundarioUm());

        // Cid Sec2
        dto.setCidSec2(transport.getCid10SecundarioDois());

        // Conclusão AD
        dto.setConclusaoModalidadeAD(transport.getAtencaoDomiciliarModalidade());

        // Tipo de elegibilidade
        dto.setTipoElegibilidade(transport.getConclusaoDestinoElegivel());

        // This follows the same rules as the condition loop. A null or empty list leaves the five
        // inelegibility flags unset, duplicates are idempotent, and unknown codes are skipped.
        if (transport.getConclusaoDestinoInelegivel() != null) {
            // Inelegibilidade
            for (Long codInelegivel : transport.getConclusaoDestinoInelegivel()) {
                // Same guard as in the condition loop, because switching on a null enum reference
                // would throw NullPointerException.
                if (TipoInelegivelDbEnum.getEnumById(codInelegivel) == null) {
                    continue;
                }
                // INSTABILIDADE_CLINICA through OUTRAS_CONDICOES_SOCIAIS map to inelegibilidade1
                // through inelegibilidade5 in case order; several codes can set several flags at
                // once, since nothing here makes them exclusive.
                switch (TipoInelegivelDbEnum.getEnumById(codInelegivel)) {
                    case INSTABILIDADE_CLINICA:
                        dto.setInelegibilidade1(true);
                        break;
                    case NECESSIDADE_PROPEDEUTICA:
                        dto.setInelegibilidade2(true);
                        break;
                    case OUTRO_MOTIVO:
                        dto.setInelegibilidade3(true);
                        break;
                    case AUSENCIA_CUIDADOR:
                        dto.setInelegibilidade4(true);
                        break;
                    case OUTRAS_CONDICOES_SOCIAIS:
                        dto.setInelegibilidade5(true);
                        break;
                    default:
                        break;
                }
            }
        }

        // Raça Cor
        dto.setRacaCor(transport.getRacaCorCidadao());

        // Etnia
        dto.setEtnia(transport.getEtnia());

        // Desconhece Nome da Mae
        dto.setDesconheceMae(transport.getDesconheceNomeMae());

        // Desconhece Nome do Pai
        dto.setDesconhecePai(transport.getDesconheceNomePai());

        // Nacionalidade
        dto.setNacionalidade(transport.getNacionalidadeCidadao());

        // Data Naturalização
        dto.setDataNaturalizacao(transport.getDtNaturalizacao());

        // Pais
        dto.setPaisCidadao(transport.getPaisNascimento());

        // Data de Entrada no Brasil
        dto.setDataEntradaBrasil(transport.getDtEntradaBrasil());

        // Codigo Ibge do Cidadao
        dto.setCodigoIbgeCidadao(transport.getCodigoIbgeMunicipioNascimento());

        // Tipo do logradouro do Cidadao
        dto.setTipoLogradouro(transport.getEndereco().getTipoLogradouroNumeroDne());

        // Codigo Ibge da Residencia
        dto.setCodigoIbgeResidencia(transport.getEndereco().getCodigoIbgeMunicipio());

        // Cns do Cuidador
        dto.setCnsCuidador(transport.getCnsCuidador());

        // Cpf do Cuidador
        dto.setCpfCuidador(transport.getCpfCuidador());

        // Codigo do Cuidador
        dto.setCodigoCuidador(transport.getCuidadorCidadao());

        // Runs only after every field and flag has been set, so the fact service receives the
        // complete DTO; an ETLException thrown here reaches the caller after the ficha fact was
        // already loaded.
        fatoAvaliacaoElegibilidade.load(reportEtlContext, dto);
    }

    /**
     * Spring injects the three collaborators through this single constructor, and each final field
     * is assigned exactly once.
     */
    @SuppressWarnings("all")
    public ExtractFichaAvaliacaoElegibilidadeService(final TransportProcessorImpl cdsProcessor,
                                                     final FatoAvaliacaoElegibilidadeServiceImpl fatoAvaliacaoElegibilidade,
                                                     final FatoFichasServiceImpl fatoFichasService) {
        this.cdsProcessor = cdsProcessor;
        this.fatoAvaliacaoElegibilidade = fatoAvaliacaoElegibilidade;
        this.fatoFichasService = fatoFichasService;
    }

}
