package br.ufsc.bridge.esus.integration.territorio;

import static br.ufsc.bridge.pec.model.cidadao.q4.QCidadao.cidadao;
import static br.ufsc.bridge.pec.model.territorio.q4.QCdsDomicilio.cdsDomicilio;

import br.gov.bradebex.esus.cds.common.api.formatter.EquipeFormatter;
import br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar.CadastroDomiciliarTransport;
import br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar.FamiliaRowTransport;
import br.gov.bradebex.esus.cds.transport.dto.cadastroindividual.CadastroIndividualTransport;
import br.gov.bradebex.esus.cds.transport.dto.cadastroindividual.IdentificacaoUsuarioCidadaoTransport;
import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;
import br.ufsc.bridge.pec.backend.integration.exception.TerritorioTransportException;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessNucleoFamiliarByCidadaoTerritorioInput;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessamentoFamiliaImovelInput;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessamentoFamiliaInput;
import br.ufsc.bridge.pec.backend.integration.model.territorio.SwapNucleoFamiliarDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.TerritorioResponsavelProcessInput;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.cidadao.Cidadao;
import br.ufsc.bridge.pec.model.territorio.CdsDomicilio;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;

import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Predicate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Lê os registros de transporte das fichas de cadastro e os aplica ao território: a ficha
 * domiciliar ao imóvel que ela originou ou atualiza, a ficha individual ao cidadão dos seus
 * documentos.
 */
@Service
public class EsusTerritorioTransportService {

	@Autowired
	private DAO dao;

	@Autowired
	private DadoTranspService dadoTranspService;

	@Autowired
	private TransportProcessorImpl transportProcessor;

	@Autowired
	private ProcessamentoFamiliasDomicilioService processamentoFamiliasDomicilioService;

	@Autowired
	private ProcessamentoCidadaoNucleoFamiliarService processamentoCidadaoNucleoFamiliarService;

	public DadoTransp loadDadoTransportByUuid(String uuid) {
		return dadoTranspService.loadDadoTransportById(uuid);
	}

	public List<DadoTransp> loadDadoTransportsByUuids(List<String> uuids) {
		return dadoTranspService.loadDadoTransportsByUuids(uuids);
	}

	/**
	 * A ficha do registro como o DTO *Transport do seu tipo, validada (uuid e cabeçalho presentes);
	 * uma ficha ilegível, inválida ou de outra versão é uma falha de transporte.
	 */
	public Object getTransport(DadoTransp dadoTransp) {
		// Always validated: every record read here goes through the uuid and header check.
		TransportProcessorRequestDto request = new TransportProcessorRequestDto();
		request.setDadoSerializado(dadoTransp.getDadoSerializado());
		request.setTipoDadoTransp(dadoTransp.getTipo());
		request.setVersion(dadoTransp.getVersao());
		request.setValidado(false);
		request.setUuidDadoTransp(dadoTransp.getUuid());
		try {
			return transportProcessor.processTransportMigrated(request);
		} catch (Thrift2DtoConversionException | TransportValidationException | TransportVersionNotSupportedException e) {
			// Wrapped in an unchecked exception that keeps the cause; the message names the ficha
			// uuid and the underlying reason.
			throw new TerritorioTransportException("Ficha " + dadoTransp.getUuid() + " não processada: " + e.getMessage(), e);
		}
	}

	/**
	 * O imóvel é o de uuid igual ao da ficha originadora, criado na primeira ficha. A ficha só passa
	 * a ser o estado do imóvel (última ficha, equipe, coordenadas, ativo) se não for anterior à
	 * última aplicada. As famílias da ficha passam ao imóvel (ProcessamentoFamiliasDomicilioService).
	 */
	public void atualizarCdsDomicilio(DadoTransp dadoTransp, CadastroDomiciliarTransport transport) {
		// Keyed by the originator uuid, so every ficha of the same imóvel lands on one record.
		CdsDomicilio domicilio = dao.queryFactory().selectFrom(cdsDomicilio).where(cdsDomicilio.uuid.eq(transport.getUuidFichaOriginadora()))
				.fetchFirst();
		if (domicilio == null) {
			domicilio = new CdsDomicilio();
			domicilio.setUuid(transport.getUuidFichaOriginadora());
		}
		// Read before any update, so the family processing can compare the old team with the new
		// one.
		String cnesAntigo = domicilio.getCnes();
		String ineAntigo = domicilio.getIne();
		UnicaLotacaoHeaderTransport header = transport.getHeaderTransport();
		Date dataFicha = header.getDataAtendimento();
		// The same date counts as newer: of two fichas from day D, the one processed later wins,
		// while a day D-1 ficha arriving after a day D ficha does not. A new imóvel has no date
		// yet, so it is always updated and persisted.
		boolean maisNovo = domicilio.getDataUltimaFicha() == null || !dataFicha.before(domicilio.getDataUltimaFicha());
		if (maisNovo) {
			domicilio.setUuidUltimaFicha(transport.getUuid());
			domicilio.setDataUltimaFicha(dataFicha);
			domicilio.setCnes(header.getCnes());
			domicilio.setIne(EquipeFormatter.getIne(header.getIne()));
			domicilio.setLatitude(transport.getLatitude());
			domicilio.setLongitude(transport.getLongitude());
			// An absent stAtivo counts as active; only an explicit false deactivates the imóvel.
			domicilio.setStAtivo(!Boolean.FALSE.equals(transport.getStAtivo()));
			dao.persist(domicilio);
		}
		// Families are processed even for an older ficha; maisNovo tells the service whether this
		// ficha is the current state.
		List<ProcessamentoFamiliaInput> familias = new ArrayList<>();
		// Never null, because the converter turns an absent list into an empty one.
		for (FamiliaRowTransport familia : transport.getFamilias()) {
			familias.add(familia(familia, domicilio, header));
		}
		processamentoFamiliasDomicilioService.processarFamiliaImovelTerritorio(
				new ProcessamentoFamiliaImovelInput(maisNovo, domicilio, header.getCnes(), header.getIne(), cnesAntigo, ineAntigo, familias));
	}

	/**
	 * O responsável da família é o do CPF, ou o do CNS sem CPF; a informação é suficiente com o
	 * documento e o nascimento do responsável. Sem a marca de mudança, a família não se mudou.
	 */
	private static ProcessamentoFamiliaInput familia(FamiliaRowTransport familia, CdsDomicilio domicilio, UnicaLotacaoHeaderTransport header) {
		// A blank CPF falls back to the CNS. If both are blank, the value stays blank and the
		// information is marked insufficient.
		String cpfCnsResponsavel = StringUtils.defaultIfBlank(familia.getCpfResponsavel(), familia.getNumeroCnsResponsavel());
		return new ProcessamentoFamiliaInput(cpfCnsResponsavel, familia.getRendaFamiliar(), header.getCnes(), header.getIne(), domicilio,
				header.getDataAtendimento(), familia.getDataNascimentoResponsavel(), familia.getResideDesde(), familia.getNumeroProntuario(),
				familia.getNumeroMembrosFamilia(), Boolean.TRUE.equals(familia.getStMudanca()),
				StringUtils.isNotBlank(cpfCnsResponsavel) && familia.getDataNascimentoResponsavel() != null);
	}

	/**
	 * O cidadão é o do CPF ou do CNS da ficha; a ficha passa a ser a sua última. Uma ficha sem
	 * documento, ou de cidadão não cadastrado, não muda cidadão algum. O território e a família da
	 * ficha vão ao núcleo familiar do cidadão (ProcessamentoCidadaoNucleoFamiliarService).
	 */
	public void atualizarCidadaoNucleoFamiliar(DadoTransp dadoTransp, CadastroIndividualTransport transport) {
		IdentificacaoUsuarioCidadaoTransport identificacao = transport.getIdentificacaoUsuarioCidadao();
		String cpf = identificacao == null ? null : StringUtils.trimToNull(identificacao.getCpfCidadao());
		String cns = identificacao == null ? null : StringUtils.trimToNull(identificacao.getCnsCidadao());
		// anyOf drops null arguments and yields null when both are null. A null identification or
		// blank documents therefore skip the lookup.
		Predicate documento = ExpressionUtils.anyOf(cpf == null ? null : cidadao.cpf.eq(cpf), cns == null ? null : cidadao.cns.eq(cns));
		Cidadao cidadaoFicha = documento == null ? null
				: dao.queryFactory().selectFrom(cidadao).where(documento).orderBy(cidadao.id.asc()).fetchFirst();
		if (cidadaoFicha == null) {
			return;
		}
		// identificacao is non-null here, since a match needs a document taken from it. The ficha
		// becomes the last one whatever its date.
		cidadaoFicha.setUuidUltimaFicha(transport.getUuid());
		UnicaLotacaoHeaderTransport header = transport.getHeaderTransport();
		// A move is recognized only by the exact mudança motivo; a null or any other motivo gives
		// false.
		TerritorioResponsavelProcessInput territorio = new TerritorioResponsavelProcessInput(identificacao.getStatusEhResponsavel(),
				StringUtils.defaultIfBlank(identificacao.getCpfResponsavelFamiliar(), identificacao.getCnsResponsavelFamiliar()), header.getCnes(),
				header.getIne(), transport.getRelacaoParentesco(), header.getProfissionalCNS(), header.getCboCodigo_2002(),
				Long.valueOf(EsusCidadaoTerritorioService.MOTIVO_SAIDA_MUDANCA_TERRITORIO).equals(transport.getMotivoSaida()));
		// os documentos do cidadão são os do cadastro: a ficha não os muda
		SwapNucleoFamiliarDto documentos = new SwapNucleoFamiliarDto(cidadaoFicha.getCpf(), cidadaoFicha.getCns(), cidadaoFicha.getCpf(),
				cidadaoFicha.getCns(), false);
		processamentoCidadaoNucleoFamiliarService.processNucleoFamiliarByTerritorioCidadao(
				new ProcessNucleoFamiliarByCidadaoTerritorioInput(cidadaoFicha.getId(), header.getDataAtendimento(), documentos, territorio));
	}
}
