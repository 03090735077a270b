/*
 * Turns one household registration record into report fact rows. The public extract converts the
 * raw request into a household transport and stops before any load if the municipality code is
 * missing. It then loads a generic form fact, then the household fact, and passes the household
 * key returned by that load to one family fact per family row that has a responsible CNS or CPF.
 * When the record has no families, family rows already stored for the originating form may instead
 * be marked as refused. Family rows depend on the household key, so the household load must come
 * first.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ETLHelper;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractLotacaoHeaderFicha;
import br.gov.alnovex.report.business.impl.etl.fato.cadastro.domiciliar.FatoCadastroDomiciliarDTO;
import br.gov.alnovex.report.business.impl.etl.fato.cadastro.domiciliar.FatoCadastroDomiciliarFamiliaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.cadastro.domiciliar.FatoCadastroDomiciliarServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.fichas.FatoFichasServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar.CadastroDomiciliarTransport;
import br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar.CondicaoMoradiaTransport;
import br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar.FamiliaRowTransport;
import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;
import br.ufsc.bridge.pec.model.enums.TipoImovelDbEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ExtractCadastroDomiciliarService extends AbstractSetpExtractStarter {

	private static final Logger log = LoggerFactory.getLogger(ExtractCadastroDomiciliarService.class);

	/**
	 * Converts the raw request into a transport object; the first extract method casts its result
	 * to the household type.
	 */
	@Inject
	private TransportProcessorImpl cdsProcessor;
	
	@Inject
	private FatoCadastroDomiciliarServiceImpl fatoCadastroDomiciliarService; 
	
	@Inject
	private FatoCadastroDomiciliarFamiliaServiceImpl fatoCadastroDomiciliarFamiliaService;
	
	@Inject
	private FatoFichasServiceImpl fatoFichasService; 
	
	/**
	 * Declares the transport type this extractor handles; the first extract passes the same type's
	 * id on as tipoFicha.
	 */
	@Override
	public TipoDadoTranspEnum tipoDadoTransp() {
		return TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR;
	}

	@Override
	public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
		
		// The cast assumes the request carries a household registration; any other transport type
		// fails here with a ClassCastException before anything is loaded.
		CadastroDomiciliarTransport transport = (CadastroDomiciliarTransport) cdsProcessor.processTransportMigrated(request);
		extract(reportEtlContext,
				transport,
				TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR.getId(),
				request.getTpOrigemDadoTransp(),
				request.getUuidDadoTransp());
	}
	
	
	/**
	 * Checks the municipality code before any load, so a record without it throws ETLException and
	 * produces no fact rows at all. The form fact is loaded before the household fact and its
	 * family rows.
	 */
	public void extract(ReportEtlContext reportEtlContext,
			CadastroDomiciliarTransport transport,
			Long tipoFicha, Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {
		
		if (transport.getCodIbge() == null) {
			throw new ETLException("FCD with UUID " + transport.getUuid()+" não processado. Codigbe is null");
		}
		extractFatoFichas(reportEtlContext, transport, tipoFicha, tipoOrigemDadoTransp ,uuidDadoTransp);
		extractFatoCadastroDomiciliar(reportEtlContext, transport, tipoFicha, tipoOrigemDadoTransp ,uuidDadoTransp);
	}

	private void extractFatoFichas(ReportEtlContext reportEtlContext,
			CadastroDomiciliarTransport transport, Long tipoFicha, Long tipoOrigemDadoTransp ,String uuidDadoTransp) throws ETLException {
	
		// Builds the generic form fact only from the record's uuid and its header. A null header
		// would throw NullPointerException on the following lines.
		FatoFichasServiceImpl.FatoFichasDTO dto = new FatoFichasServiceImpl.FatoFichasDTO();
		dto.setUuidFicha(transport.getUuid());
		dto.setTipoFicha(tipoFicha);
		dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
		dto.setCdsTipoOrigem(transport.getTpCdsOrigem());
		dto.setUuidDadoTransp(uuidDadoTransp);
		dto.setData(transport.getHeaderTransport().getDataAtendimento());
		dto.setIne(ETLHelper.adjustment(transport.getHeaderTransport().getIne()));
		dto.setCnes(transport.getHeaderTransport().getCnes());
		dto.setCodigoIbgeMunicipio(transport.getHeaderTransport().getCodigoIbgeMunicipio());
		
	    fatoFichasService.load(reportEtlContext, dto);
		
	}

	
	private void extractFatoCadastroDomiciliar(ReportEtlContext reportEtlContext,
			CadastroDomiciliarTransport transport,
			Long tipoFicha, Long tipoOrigemDadoTransp ,String uuidDadoTransp) throws ETLException {
		
		// The header is read several times below (date, municipality, lotacao), so it must be
		// non-null.
		UnicaLotacaoHeaderTransport unicaLotacao = transport.getHeaderTransport();
		
		FatoCadastroDomiciliarDTO dto = new FatoCadastroDomiciliarDTO();
		dto.setUuidFicha(transport.getUuid());
		dto.setNuUuidFichaOrigem(transport.getUuidFichaOriginadora());
		dto.setUuidDadoTransp(uuidDadoTransp);
		dto.setTipoFicha(tipoFicha);
		dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
		dto.setCdsTipoOrigem(transport.getTpCdsOrigem());
		dto.setStAtivo(transport.getStAtivo());
		// The citizen municipality field receives the IBGE code of the permanence address. That
		// address is dereferenced here and below without a null check, so it is required.
		dto.setNoMunicipioCidadao(transport.getEnderecoLocalPermanencia().getCodigoIbgeMunicipio());
		dto.setData(unicaLotacao.getDataAtendimento());
		dto.setCodigoIbgeMunicipio(unicaLotacao.getCodigoIbgeMunicipio());
		dto.setLotacaoPrincipal(ExtractLotacaoHeaderFicha.extract(unicaLotacao));
		dto.setStRecusaCadastro(ObjectUtils.defaultIfNull(transport.getStatusTermoRecusa(), false));
		dto.setStGeradoAutomaticamente(ObjectUtils.defaultIfNull(transport.getStatusGeradoAutomaticamente(), false));										
		dto.setMicroArea(transport.getEnderecoLocalPermanencia().getMicroArea());
		dto.setMicroAreaForaDeArea(transport.getEnderecoLocalPermanencia().getStForaArea());
		dto.setLatitude(transport.getLatitude());
		dto.setLongitude(transport.getLongitude());
		dto.setStAnimalDomiciliar(transport.getStAnimaisNoDomicilio());
		dto.setQtAnimalDomiciliar(transport.getQuantosAnimaisNoDomicilio());
		dto.setTipoDoImovel(transport.getTipoDeImovel());
				
		// The housing condition is used without a null check here and again for each family row,
		// so it must be present.
		CondicaoMoradiaTransport condicaoMoradia = transport.getCondicaoMoradia();
		dto.setQtMorador(condicaoMoradia.getNuMoradores());
		dto.setNuComodo(condicaoMoradia.getNuComodos());
		
		
		// Animal ids from the record are matched against these constants; each match sets one
		// boolean flag on the DTO.
		final int ID_GATO =  128;
		final int ID_CACHORRO = 129;
		final int ID_PASSARO = 130;
		final int ID_OUTROS = 132;
		final int ID_MACACO = 223;
		final int ID_GALINHA = 224;
		final int ID_PORCO = 225;
		final int ID_REPTEIS = 226;
	
		// A null list leaves every animal flag unset. A repeated id just sets the same flag again.
		// An id with no matching case, for example 131, sets nothing. The Long is narrowed with
		// intValue before the switch.
		if (transport.getAnimaisNoDomicilio() != null) {
			for (Long idAnimalNoDomicilio : transport.getAnimaisNoDomicilio()) {
				switch (idAnimalNoDomicilio.intValue()) {
					case ID_GATO :
						dto.setAnimalGato(true);
						break;
					case ID_CACHORRO :
						dto.setAnimalCachorro(true);
						break;
					case ID_PASSARO :
						dto.setAnimalPassaro(true);
						break;
					case ID_REPTEIS :
						dto.setAnimalRepteis(true);
						break;
					case ID_PORCO :
						dto.setAnimalPorco(true);
						break;
					case ID_GALINHA :
						dto.setAnimalGalinha(true);
						break;
					case ID_MACACO :
						dto.setAnimalMacaco(true);
						break;
					case ID_OUTROS :
						dto.setAnimalOutros(true);
						break;
				}
			}
		}
			
		//DADOS DE RESIDÊNCIA
		dto.setDisponibilidadeEnergia(condicaoMoradia.getStDisponibilidadeEnergiaEletrica());
		dto.setTipoOrigemEnergiaEletrica(condicaoMoradia.getTipoOrigemEnergiaEletrica());
		dto.setTipoLocalizacao(condicaoMoradia.getLocalizacao());
		dto.setTipoAcessoDomicilio(condicaoMoradia.getTipoAcessoDomicilio());
		dto.setTipoAbastecimentoAgua(condicaoMoradia.getAbastecimentoAgua());
		dto.setTipoTratamentoAgua(condicaoMoradia.getAguaConsumoDomicilio());
		dto.setTipoEscoamentoSanitario(condicaoMoradia.getFormaEscoamentoBanheiro());
		dto.setTipoDestinoLixo(condicaoMoradia.getDestinoLixo());
		dto.setTipoSituacaoMoradia(condicaoMoradia.getSituacaoMoradiaPosseTerra());
		dto.setTipoMaterialParede(condicaoMoradia.getMaterialPredominanteParedesExtDomicilio());
		dto.setTipoPosseTerra(condicaoMoradia.getAreaProducaoRural());
		
		dto.setTipoDomicilio(condicaoMoradia.getTipoDomicilio());
		dto.setTipoEndereco(transport.getTipoEndereco());
		
		//ENDEREÇO ALDEADO
		if (transport.getEnderecoAldeado() != null) {
			dto.setCoAldeia(transport.getEnderecoAldeado().getAldeia());
			dto.setCodigoIbgeMunicipioAldeia(transport.getEnderecoAldeado().getCodigoIbgeMunicipio());
			dto.setNuResidenciaIndigena(transport.getEnderecoAldeado().getNumero());
		}
		
		
		//DADOS DA FAMILIA - LOCAL DE PERMANENCIA
		dto.setNuCep(transport.getEnderecoLocalPermanencia().getCep());
		dto.setNoBairro(ETLHelper.adjustment(transport.getEnderecoLocalPermanencia().getBairro()));
		// Street name and number go through the same adjustment as the other text fields, with 72
		// and 10 passed as an extra argument.
		dto.setNoLogradouro(ETLHelper.adjustment(transport.getEnderecoLocalPermanencia().getNomeLogradouro(), 72));
		dto.setTipoLogradouro(transport.getEnderecoLocalPermanencia().getTipoLogradouroNumeroDne());
		dto.setNuNumLogradouro(ETLHelper.adjustment(transport.getEnderecoLocalPermanencia().getNumero(), 10));
		dto.setNoComplemento(ETLHelper.adjustment(transport.getEnderecoLocalPermanencia().getComplemento()));
		dto.setNoPontoReferencia(ETLHelper.adjustment(transport.getEnderecoLocalPermanencia().getPontoReferencia()));
		dto.setNuTelefoneResidencia(ETLHelper.adjustment(transport.getEnderecoLocalPermanencia().getTelefoneResidencia()));
		dto.setNuTelefoneContato(ETLHelper.adjustment(transport.getEnderecoLocalPermanencia().getTelefoneContato()));
		
		
		//DADOS DA INSTITUIÇÃO DE PERMANÊNCIA
		if(transport.getInstituicaoPermanencia() != null) {
			dto.setNoInstituicaoNome(ETLHelper.adjustment(transport.getInstituicaoPermanencia().getNomeInstituicaoPermanencia()));
			dto.setNoInstituicaoCargo(ETLHelper.adjustment(transport.getInstituicaoPermanencia().getCargoInstituicao()));
			dto.setNuInstituicaoCns(ETLHelper.adjustment(transport.getInstituicaoPermanencia().getCnsResponsavelTecnico()));
			dto.setNuInstituicaoTelefone(ETLHelper.adjustment(transport.getInstituicaoPermanencia().getTelefoneResponsavelTecnico()));
			dto.setStOutrosProfVinculados(transport.getInstituicaoPermanencia().getStOutrosProfissionaisVinculados());
		}
		// Families are flagged only when the property type equals the DOMICILIO id. A null type
		// gives false, and compareTo avoids comparing Long references with ==.
		dto.setStFamilias(transport.getTipoDeImovel() != null && transport.getTipoDeImovel().compareTo(TipoImovelDbEnum.DOMICILIO.getId()) == 0);
		
		// Only incomes of families that will also get a family row are collected, because the same
		// CNS/CPF filter is used in both places.
		dto.setRendasFamiliares(getRendasFamiliares(transport));
		
		// The key returned by this load links each family row to this household fact, so the
		// family extraction must run after it.
		Long coFatCadDomiciliar = fatoCadastroDomiciliarService.load(reportEtlContext, dto);
		extractFatoCadastroDomiciliarFamilia(reportEtlContext, transport,tipoFicha, tipoOrigemDadoTransp, coFatCadDomiciliar, uuidDadoTransp);
	}

	
	
	/**
	 * Loads one family fact per family row. Every row copies the same household-level values:
	 * header, address micro-area, residents and rooms.
	 */
	private void extractFatoCadastroDomiciliarFamilia(ReportEtlContext reportEtlContext,
			CadastroDomiciliarTransport transport,Long tipoFicha, Long tipoOrigemDadoTransp
			,Long coFatCadDomiciliar, String uuidDadoTransp) throws ETLException {
		
		// With a null or empty family list no family rows are loaded, and only the refusal update
		// path runs.
		if (transport.getFamilias() != null && !transport.getFamilias().isEmpty()) {

			CondicaoMoradiaTransport condicaoMoradia = transport.getCondicaoMoradia();
			UnicaLotacaoHeaderTransport unicaLotacao = transport.getHeaderTransport();
			String uuid = transport.getUuid();
			Date dataAtendimento = unicaLotacao.getDataAtendimento();
			
			for (FamiliaRowTransport familiaRowTransport : transport.getFamilias()) {
				
				String cns = ETLHelper.adjustment(familiaRowTransport.getNumeroCnsResponsavel());
				String cpfResponsavel =  ETLHelper.adjustment(familiaRowTransport.getCpfResponsavel());
				
				// Rows where both the adjusted CNS and the adjusted CPF are null are skipped and
				// produce no fact.
				if(cns == null && cpfResponsavel == null) {					
					continue;
				}
				
				FatoCadastroDomiciliarFamiliaServiceImpl.FatoCadastroDomiciliarFamiliaDTO dto = new FatoCadastroDomiciliarFamiliaServiceImpl.FatoCadastroDomiciliarFamiliaDTO();
				
				dto.setCoFatCadDomiciliar(coFatCadDomiciliar);
				dto.setNuUuidFicha(uuid);
				dto.setNuUuidDadoTransp(uuidDadoTransp);
				dto.setTipoFicha(tipoFicha);
				dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
				dto.setCdsTipoOrigem(transport.getTpCdsOrigem());
				dto.setNuUuidFichaOrigem(transport.getUuidFichaOriginadora());
				dto.setCodigoIbgeMunicipio(unicaLotacao.getCodigoIbgeMunicipio());
				// The lotacao is re-extracted from the same header for every family row.
				dto.setLotacaoPrinciapl(ExtractLotacaoHeaderFicha.extract(unicaLotacao));
				dto.setData(dataAtendimento);
				dto.setMicroArea(transport.getEnderecoLocalPermanencia().getMicroArea());
				dto.setMicroAreaForaDeArea(transport.getEnderecoLocalPermanencia().getStForaArea());
				dto.setQtMorador(condicaoMoradia.getNuMoradores());
				dto.setNuComodo(condicaoMoradia.getNuComodos());
				
							 
				dto.setNuCnsResponsavel(cns); 
				dto.setCpfResponsavel(cpfResponsavel);
				// A null move status is stored as false; only an explicit TRUE marks the family as
				// moved.
				dto.setStMudou(Boolean.TRUE.equals(familiaRowTransport.getStMudanca())); 
				dto.setDtNascimento(familiaRowTransport.getDataNascimentoResponsavel()); 
				dto.setTipoRendaFamiliar(familiaRowTransport.getRendaFamiliar()); 
				dto.setNumeroMembrosFamilia(familiaRowTransport.getNumeroMembrosFamilia());
				dto.setDtInicioResidencia(familiaRowTransport.getResideDesde());
				// The household's refusal status is copied to each family row, with null stored as
				// false.
				dto.setStRecusaCadastro(transport.getStatusTermoRecusa() != null ? transport.getStatusTermoRecusa() : false);
				dto.setNuProntuario(familiaRowTransport.getNumeroProntuario()); 
								
				fatoCadastroDomiciliarFamiliaService.load(reportEtlContext, dto);
			}
			
		}else {
			checkUpdateStRecusaCadastro(transport);
		}
	}

	/**
	 * Example: three families, the first with a CNS and income id 3, the second with no CNS or
	 * CPF, the third with a CPF but no income. The result is the single-element list [3]. A null
	 * family list yields an empty list, never null.
	 */
	private List<Long> getRendasFamiliares(CadastroDomiciliarTransport transport) {
	   List<Long> rendasFamiliares = new ArrayList<Long>();
	   
	   if (transport.getFamilias() != null) {
			for (FamiliaRowTransport familiaRowTransport : transport.getFamilias()) {
				
				String cns = ETLHelper.adjustment(familiaRowTransport.getNumeroCnsResponsavel());
				String cpf = ETLHelper.adjustment(familiaRowTransport.getCpfResponsavel());
				
				if((cns != null || cpf != null) && familiaRowTransport.getRendaFamiliar() != null) {
					rendasFamiliares.add(familiaRowTransport.getRendaFamiliar());
				}
			}
	   }
	   
	   return rendasFamiliares;
	}
	
	/**
	 * Runs only when the record has no families. When the refusal status is TRUE, it sets
	 * stRecusaCadastro to 1 on every stored family row whose origin uuid equals this record's
	 * originating uuid. A false or null status changes nothing; existing refusals are never reset
	 * to 0.
	 */
	private void checkUpdateStRecusaCadastro(CadastroDomiciliarTransport transport) {		
		if(Boolean.TRUE.equals(transport.getStatusTermoRecusa())) {
			sqlContext.update(QTbFatCadDomFamilia.tbFatCadDomFamilia)
			.set(QTbFatCadDomFamilia.tbFatCadDomFamilia.stRecusaCadastro, 1)
			.where(QTbFatCadDomFamilia.tbFatCadDomFamilia.nuUuidFichaOrigem.eq(transport.getUuidFichaOriginadora()))
			.execute();
		}
	}
	
}
