/*
 * Turns one cadastro individual transport into report facts in a fixed order. The request path
 * converts the raw request with the CDS transport processor. It then hands the typed transport to
 * the public overload, together with the form type, the data origin and the transport uuid. That
 * overload first rejects a header without a municipality. It then writes the generic form row,
 * builds one large FatoCadastroIndividualDTO from the header, the identification block and the
 * transport's answers, and loads it. Multi-choice answers arrive as lists of answer ids, and
 * respondeu splits them into one boolean per option. Only a citizen explicitly flagged aldeado
 * gets a further row, linked by the key that the cadastro load returned.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ETLHelper;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractLotacaoHeaderFicha;
import br.gov.alnovex.report.business.impl.etl.fato.cadastro.individual.FatoCadastroIndividualServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.cadastro.individual.FatoCadastroIndividualServiceImpl.FatoCadastroIndividualDTO;
import br.gov.alnovex.report.business.impl.etl.fato.cadastro.individual.FatoCidadaoAldeadoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.fichas.FatoFichasServiceImpl;
import br.gov.bradebex.esus.cds.common.api.enums.cadastroindividual.PerguntaDetalheDbEnum;
import br.gov.bradebex.esus.cds.transport.dto.cadastroindividual.CadastroIndividualTransport;
import br.gov.bradebex.esus.cds.transport.dto.cadastroindividual.IdentificacaoUsuarioCidadaoTransport;
import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Component;

/**
 * Um cadastro individual em fatos: a linha de tb_fat_fichas, a do cadastro e, para o cidadão
 * aldeado, a da aldeia onde vive.
 */
@Component
public class ExtractCadastroIndividualService extends AbstractSetpExtractStarter {

	/**
	 * Converts a TransportProcessorRequestDto into its typed transport; only the request-path
	 * extract uses it.
	 */
	@Inject
	private TransportProcessorImpl cdsProcessor;

	/**
	 * Writes the generic form row; it is called before the cadastro fact is built.
	 */
	@Inject
	private FatoFichasServiceImpl fatoFichasService;

	/**
	 * Writes the cadastro fact and returns its key, which the aldeado load needs as its link.
	 */
	@Inject
	private FatoCadastroIndividualServiceImpl fatoCadastroIndividualService;

	/**
	 * Writes the village row, and only for citizens whose aldeado flag is true.
	 */
	@Inject
	private FatoCidadaoAldeadoServiceImpl fatoCidadaoAldeadoService;

	/**
	 * ExtractDadoTranspService also collects this type's id, and it leaves rows with these ids
	 * alone when it marks still-pending control rows of unhandled types as processed, so cadastro
	 * rows stay pending for this extractor.
	 */
	@Override
	public TipoDadoTranspEnum tipoDadoTransp() {
		return TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL;
	}

	/**
	 * Request entry point: it converts, then delegates. Validation, conversion and version
	 * exceptions from the processor reach the caller unchanged.
	 */
	@Override
	public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
		// The cast assumes the request carries a cadastro individual; a transport of another type
		// fails here with ClassCastException, before anything is loaded.
		CadastroIndividualTransport transport = (CadastroIndividualTransport) cdsProcessor.processTransportMigrated(request);
		// The form type passed on is always the CDS_CADASTRO_INDIVIDUAL id, while the origin type
		// and the transport uuid come from the request.
		extract(reportEtlContext, transport, TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL.getId(), request.getTpOrigemDadoTransp(),
				request.getUuidDadoTransp());
	}

	/**
	 * Sem o município do cabeçalho nada é carregado.
	 */
	public void extract(ReportEtlContext reportEtlContext, CadastroIndividualTransport transport, Long tipoFicha, Long tipoOrigemDadoTransp,
			String uuidDadoTransp) throws ETLException {
		// Both the form row and the fact read their date, municipality and unit data from this
		// single-unit header.
		UnicaLotacaoHeaderTransport header = transport.getHeaderTransport();
		// The check comes before every load, and the message names the form uuid so the rejected
		// form can be traced.
		if (header.getCodigoIbgeMunicipio() == null) {
			throw new ETLException("FCI with UUID " + transport.getUuid() + " não processado. Codigbe is null");
		}

		// The uuid, type, origin, date and municipality set here are repeated on the cadastro fact
		// below, so the two rows carry matching identifying values.
		FatoFichasServiceImpl.FatoFichasDTO fichas = new FatoFichasServiceImpl.FatoFichasDTO();
		fichas.setUuidFicha(transport.getUuid());
		fichas.setTipoFicha(tipoFicha);
		fichas.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
		fichas.setCdsTipoOrigem(transport.getTpCdsOrigem());
		fichas.setUuidDadoTransp(uuidDadoTransp);
		fichas.setData(header.getDataAtendimento());
		// Only the INE goes through ETLHelper.adjustment; the CNES and the municipality are copied
		// as received.
		fichas.setIne(ETLHelper.adjustment(header.getIne()));
		fichas.setCnes(header.getCnes());
		fichas.setCodigoIbgeMunicipio(header.getCodigoIbgeMunicipio());
		fatoFichasService.load(reportEtlContext, fichas);

		// Personal data and family-head links come from this identification block; the social and
		// health answers further down are read from the transport itself.
		IdentificacaoUsuarioCidadaoTransport identificacao = transport.getIdentificacaoUsuarioCidadao();
		FatoCadastroIndividualDTO dto = new FatoCadastroIndividualDTO();
		dto.setUuidFicha(transport.getUuid());
		dto.setUuidDadoTransp(uuidDadoTransp);
		dto.setUuidFichaOrigem(transport.getUuidFichaOriginadora());
		dto.setTipoFicha(tipoFicha);
		dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
		dto.setCdsTipoOrigem(transport.getTpCdsOrigem());
		dto.setCodigoIbgeMunicipio(header.getCodigoIbgeMunicipio());
		// On the fact, the main lotação is derived from the header by ExtractLotacaoHeaderFicha
		// rather than copied field by field as on the form row.
		dto.setLotacaoPrincipal(ExtractLotacaoHeaderFicha.extract(header));
		dto.setData(header.getDataAtendimento());
		// as in the household registration, a form that does not say is neither refused nor
		// generated automatically, so it takes part in the registration timeline
		dto.setStatusRecusa(ObjectUtils.defaultIfNull(transport.getStatusTermoRecusa(), false));
		dto.setStGeradoAutomaticamente(ObjectUtils.defaultIfNull(transport.getStatusGeradoAutomaticamente(), false));
		// Unlike the two flags above, the inactive status gets no default and is passed on as
		// received.
		dto.setStatusInativo(transport.getStatusInativo());

		// The citizen's CNS and the family head's CNS and CPF go through ETLHelper.adjustment with
		// no default; only the citizen's CPF gets one.
		dto.setCnsCidadao(ETLHelper.adjustment(identificacao.getCnsCidadao()));
		// without a CPF the fact holds the CPF placeholder that the consolidated citizen
		// (ExtractCidadao) reads as "identified by the CNS"
		dto.setCpfCidadao(ObjectUtils.defaultIfNull(ETLHelper.adjustment(identificacao.getCpfCidadao()), "0          "));
		dto.setCnsResponsavel(ETLHelper.adjustment(identificacao.getCnsResponsavelFamiliar()));
		dto.setCpfResponsavel(ETLHelper.adjustment(identificacao.getCpfResponsavelFamiliar()));
		// The flag saying whether this citizen is the family head is copied as received, next to
		// the head's own CNS and CPF.
		dto.setStatusEhResponsavel(identificacao.getStatusEhResponsavel());
		dto.setNoNome(identificacao.getNomeCidadao());
		dto.setNoNomeSocial(identificacao.getNomeSocial());
		dto.setNuNis(identificacao.getNumeroNisPisPasep());
		dto.setNoNomeMae(identificacao.getNomeMaeCidadao());
		dto.setDesconheceMae(identificacao.getDesconheceNomeMae());
		dto.setNoNomePai(identificacao.getNomePaiCidadao());
		dto.setDesconhecePai(identificacao.getDesconheceNomePai());
		dto.setDataNascimento(identificacao.getDataNascimentoCidadao());
		dto.setSexo(identificacao.getSexoCidadao());
		dto.setRacaCor(identificacao.getRacaCorCidadao());
		dto.setEtnia(identificacao.getEtnia());
		dto.setNacionalidade(identificacao.getNacionalidadeCidadao());
		dto.setPaisCidadao(identificacao.getPaisNascimento());
		dto.setCodigoIbgeCidadao(identificacao.getCodigoIbgeMunicipioNascimento());
		dto.setDataNaturalizacao(identificacao.getDtNaturalizacao());
		dto.setNuPortariaNaturalizacao(identificacao.getPortariaNaturalizacao());
		dto.setDataEntradaBrasil(identificacao.getDtEntradaBrasil());
		dto.setNuCelular(identificacao.getTelefoneCelular());
		dto.setNoEmail(identificacao.getEmailCidadao());
		dto.setMicroArea(identificacao.getMicroArea());
		dto.setMicroAreaForaDeArea(identificacao.getStForaArea());
		dto.setStNaoPossuiCpf(identificacao.getStCidadaoNaoPossuiCpf());
		dto.setJustificativaNaoPossuiCpf(identificacao.getJustificativaCidadaoNaoPossuiCpf());
		dto.setDnvCidadao(identificacao.getNumeroDnv());
		dto.setEstadoCivil(identificacao.getEstadoCivil());
		dto.setTipoSanguineo(identificacao.getTipoSanguineo());
		// This flag is copied to the fact, and after the load it also decides whether the village
		// row is written.
		dto.setStCidadaoAldeado(identificacao.getStCidadaoAldeado());

		// From here on the values come from the transport, in blocks: socio-demographic data,
		// health conditions, street situation and exit.
		dto.setTipoEscolaridade(transport.getTipoEscolaridade());
		dto.setCboCidadao(transport.getCboCidadao());
		dto.setSituacaoTrabalho(transport.getSituacaoTrabalho());
		dto.setFrequentaCreche(transport.getFrequentaCreche());
		// Child-care answers arrive as a list of answer ids; each of the six flags below is true
		// only if its option's id is in the list.
		List<Long> criancas = transport.getResponsavelPorCrianca();
		// For example, a list holding the ids of ADULTO_RESPONSAVEL and
		// CRECHE_CRIANCAS_0_A_9_ANOS_COM_QUEM_FICA sets flags 1 and 5 and leaves 2, 3, 4 and 6
		// false.
		dto.setStTipoCuidadoCrianca1(respondeu(criancas, PerguntaDetalheDbEnum.ADULTO_RESPONSAVEL));
		dto.setStTipoCuidadoCrianca2(respondeu(criancas, PerguntaDetalheDbEnum.OUTRAS_CRIANCAS));
		dto.setStTipoCuidadoCrianca3(respondeu(criancas, PerguntaDetalheDbEnum.ADOLESCENTE));
		dto.setStTipoCuidadoCrianca4(respondeu(criancas, PerguntaDetalheDbEnum.SOZINHA));
		dto.setStTipoCuidadoCrianca5(respondeu(criancas, PerguntaDetalheDbEnum.CRECHE_CRIANCAS_0_A_9_ANOS_COM_QUEM_FICA));
		dto.setStTipoCuidadoCrianca6(respondeu(criancas, PerguntaDetalheDbEnum.OUTRO_CRIANCAS_0_A_9_ANOS_COM_QUEM_FICA));
		dto.setFrequentaCuidador(transport.getFrequentaCuidador());
		dto.setParticipaGrupoComunitario(transport.getParticipaGrupoComunitario());
		dto.setPlanoSaudePrivado(transport.getPlanoSaudePrivado());
		dto.setComunidadeTradicional(transport.getComunidadeTradicional());
		dto.setCoPovoComunidadeTradicional(transport.getPovoComunidadeTradicional());
		// Disabilities are split the same way: a list with the AUDITIVA and TEA ids makes
		// deficienciaAuditiva and deficienciaTea true and the other four false, and an empty list
		// makes all six false.
		List<Long> deficiencias = transport.getDeficiencias();
		dto.setDeficienciaAuditiva(respondeu(deficiencias, PerguntaDetalheDbEnum.AUDITIVA));
		dto.setDeficienciaVisual(respondeu(deficiencias, PerguntaDetalheDbEnum.VISUAL));
		dto.setDeficienciaIntelectualCognitiva(respondeu(deficiencias, PerguntaDetalheDbEnum.INTELECTUAL_COGNITIVA));
		dto.setDeficienciaFisica(respondeu(deficiencias, PerguntaDetalheDbEnum.FISICA));
		dto.setDeficienciaOutra(respondeu(deficiencias, PerguntaDetalheDbEnum.OUTRA_DEFICIENCIA));
		dto.setDeficienciaTea(respondeu(deficiencias, PerguntaDetalheDbEnum.TEA));
		// The answered orientation and identity are copied unconditionally, next to the flags that
		// say whether the citizen chose to inform them.
		dto.setStInformarOrientacaoSexual(transport.getStInformarOrientacaoSexual());
		dto.setTipoOrientacaoSexual(transport.getOrientacaoSexual());
		dto.setStInformarIdentidadeGenero(transport.getStInformarIdentidadeGenero());
		dto.setIdentidadeGenero(transport.getIdentidadeGenero());
		dto.setTipoParentesco(transport.getRelacaoParentesco());
		dto.setStBeneficioBolsaFamilia(transport.getStBeneficioBolsaFamilia());
		dto.setStBeneficioCestaAlimento(transport.getStBeneficioCestaAlimento());
		dto.setStBeneficioLeiteNaoHumano(transport.getStBeneficioLeiteNaoHumano());
		dto.setStBeneficioNaoRecebe(transport.getStBeneficioNaoRecebe());
		dto.setStBeneficioOutros(transport.getStBeneficioOutros());
		dto.setStBeneficioAposentado(transport.getStBeneficioAposentado());
		dto.setStBeneficioPrestContinuada(transport.getStBeneficioPrestContinuada());
		dto.setStAtendimentoSocioeducativo(transport.getStAtendimentoSocioeducativo());
		dto.setTipoAtendimentoSocioeducativo(transport.getTipoAtendimentoSocioeducativo());
		dto.setTempoAtendimentoSocioeducativo(transport.getTempoAtendimentoSocioeducativo());
		dto.setComeuAlgunsAlimentosQueTinhaDinheiroAcabou(transport.getComeuAlgunsAlimentosQueTinhaDinheiroAcabou());
		dto.setAlimentosAcabaramAntesTerDinheiroComprarMais(transport.getAlimentosAcabaramAntesTerDinheiroComprarMais());

		dto.setGestante(transport.getGestante());
		dto.setNoMaternidadeReferencia(transport.getMaternidadeReferencia());
		dto.setTipoCondicaoPeso(transport.getSituacaoPeso());
		dto.setFumante(transport.getFumante());
		dto.setAlcool(transport.getAlcool());
		dto.setOutraDroga(transport.getOutraDroga());
		dto.setHipertensaoArterial(transport.getHipertensaoArterial());
		dto.setDiabete(transport.getDiabete());
		dto.setAvc(transport.getAvc());
		dto.setInfarto(transport.getInfarto());
		// Each yes/no disease answer is copied as received. The heart, kidney and respiratory
		// detail lists are split into flags from the list alone, regardless of the yes/no answer
		// beside them.
		dto.setDoencaCardiaca(transport.getDoencaCardiaca());
		List<Long> cardiacas = transport.getDoencasCardiacas();
		dto.setDoencaCardInsuficiencia(respondeu(cardiacas, PerguntaDetalheDbEnum.INSUFICIENCIA_CARDIACA));
		dto.setDoencaCardOutro(respondeu(cardiacas, PerguntaDetalheDbEnum.OUTRO_DOENCA_CARDIACA));
		dto.setDoencaCardNSabe(respondeu(cardiacas, PerguntaDetalheDbEnum.NAO_SABE_DOENCA_CARDIACA));
		dto.setProblemaRins(transport.getProblemaRins());
		List<Long> rins = transport.getProblemasRins();
		dto.setProblemaRinsInsuficiencia(respondeu(rins, PerguntaDetalheDbEnum.INSUFICIENCIA_RENAL));
		dto.setProblemaRinsOutro(respondeu(rins, PerguntaDetalheDbEnum.OUTRO_PROBLEMA_RINS));
		dto.setProblemaRinsNaoSabe(respondeu(rins, PerguntaDetalheDbEnum.NAO_SABE_PROBLEMA_RINS));
		dto.setDoencaRespiratoria(transport.getDoencaRespiratoria());
		List<Long> respiratorias = transport.getDoencasRespiratorias();
		dto.setDoencaRespiraAsma(respondeu(respiratorias, PerguntaDetalheDbEnum.ASMA));
		dto.setDoencaRespiraDpocEnfisem(respondeu(respiratorias, PerguntaDetalheDbEnum.DPOC_ENFISEMA));
		dto.setDoencaRespiraOutra(respondeu(respiratorias, PerguntaDetalheDbEnum.OUTRO_DOENCA_RESPIRATORIA));
		dto.setDoencaRespiraNSabe(respondeu(respiratorias, PerguntaDetalheDbEnum.NAO_SABE_DOENCA_RESPIRATORIA));
		dto.setHanseniase(transport.getHanseniase());
		dto.setTuberculose(transport.getTuberculose());
		dto.setCancer(transport.getCancer());
		dto.setInternacao12(transport.getInternacao12());
		dto.setNoCausaInternacao12(transport.getCausaInternacao12());
		dto.setTratamentoPsiquiatra(transport.getTratamentoPsiquiatra());
		dto.setAcamado(transport.getAcamado());
		dto.setDomiciliado(transport.getDomiciliado());
		dto.setUsaPlantaMedicinal(transport.getUsaPlantaMedicinal());
		dto.setNoPlantasMedicinais(transport.getPlantasMedicinais());
		dto.setPic(transport.getPic());
		dto.setNoOutraCondicao1(transport.getOutraCondicao1());
		dto.setNoOutraCondicao2(transport.getOutraCondicao2());
		dto.setNoOutraCondicao3(transport.getOutraCondicao3());

		// Street-situation block: the food-source and hygiene lists below are split into flags in
		// the same way as the lists above.
		dto.setMoradorRua(transport.getMoradorRua());
		dto.setTempoMoadorRua(transport.getTempoMoradorRua());
		dto.setRecebeBeneficio(transport.getRecebeBeneficio());
		dto.setReferenciaFamiliar(transport.getReferenciaFamiliar());
		dto.setFrequenciaAlimentacao(transport.getFrequenciaAlimentacao());
		List<Long> origem = transport.getOrigemAlimentacao();
		dto.setOrigAlimenRestaurantePop(respondeu(origem, PerguntaDetalheDbEnum.RESTAURANTE_POPULAR));
		dto.setOrigAlimenDoacaoRest(respondeu(origem, PerguntaDetalheDbEnum.DOACAO_RESTAURANTE));
		dto.setOrigAlimenDoacaoReli(respondeu(origem, PerguntaDetalheDbEnum.DOACAO_GRUPO_RELIGIOSO));
		dto.setOrigAlimenDoacaoPopular(respondeu(origem, PerguntaDetalheDbEnum.DOACAO_DE_POPULAR));
		dto.setOrigAlimenOutros(respondeu(origem, PerguntaDetalheDbEnum.OUTROS_ORIGEM_ALIMENTACAO));
		dto.setAcompanhadoInstituicao(transport.getAcompanhadoInstituicao());
		dto.setNoAcompanhadoInstituicao(transport.getInstituicaoAcompanha());
		dto.setVisitaFamiliarFrequente(transport.getVisitaFamiliarFrequente());
		dto.setNoVisitaFamiliarParentesco(transport.getGrauParentescoFamiliarVisita());
		dto.setHigienePessoalAcesso(transport.getHigienePessoalAcesso());
		List<Long> higiene = transport.getHigienePessoal();
		dto.setHigPessBanho(respondeu(higiene, PerguntaDetalheDbEnum.BANHO));
		dto.setHigPessSanitario(respondeu(higiene, PerguntaDetalheDbEnum.ACESSO_AO_SANITARIO));
		dto.setHigPessHigieneBucal(respondeu(higiene, PerguntaDetalheDbEnum.HIGIENE_BUCAL));
		dto.setHigPessOutros(respondeu(higiene, PerguntaDetalheDbEnum.OUTROS_ACESSO_HIGIENE));

		// The exit reason, death date and death certificate number are copied as received; the
		// fact is loaded whether or not an exit reason is present.
		dto.setMotivoSaida(transport.getMotivoSaida());
		dto.setDataObito(transport.getDataObito());
		dto.setNuObitoDo(transport.getNumeroDo());

		// The returned key is the only link from the cadastro fact to the village row, so this
		// load has to run before that one.
		Long coFatCadIndividual = fatoCadastroIndividualService.load(reportEtlContext, dto);
		// Boolean.TRUE.equals treats a null flag as false, so only an explicit true writes the
		// village row.
		if (Boolean.TRUE.equals(identificacao.getStCidadaoAldeado())) {
			// The village row gets the fact key and the form uuid, plus the aldeia, DSEI and polo
			// base values from the identification block.
			fatoCidadaoAldeadoService.load(reportEtlContext, coFatCadIndividual, transport.getUuid(), identificacao.getAldeia(), identificacao.getDsei(),
					identificacao.getPoloBase());
		}
	}

	/**
	 * Turns one multi-choice option into a boolean by checking whether the option's id is among
	 * the answered ids. The order of the list and any duplicates in it do not change the result.
	 */
	private static boolean respondeu(List<Long> respostas, PerguntaDetalheDbEnum resposta) {
		return respostas.contains(resposta.getId());
	}
}
