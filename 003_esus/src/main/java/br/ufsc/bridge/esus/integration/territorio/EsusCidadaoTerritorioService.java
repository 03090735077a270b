package br.ufsc.bridge.esus.integration.territorio;

import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual.CadastroIndividualThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual.IdentificacaoUsuarioCidadaoThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.UnicaLotacaoHeaderThrift;
import br.ufsc.bridge.pec.backend.integration.exception.TerritorioTransportException;
import br.ufsc.bridge.pec.backend.integration.model.territorio.CidadaoHeaderInput;
import br.ufsc.bridge.pec.backend.integration.model.territorio.CidadaoTerritorioInput;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.cidadao.Cidadao;
import br.ufsc.bridge.pec.model.enums.CdsOrigemEnum;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Ficha de cadastro individual de um membro de um imóvel salvo: a última ficha do cidadão (ou,
 * sem ficha, uma originadora com os seus dados de cadastro) com o que o território informa
 * (responsável da família e documento do responsável, microárea, saída por óbito ou mudança).
 */
@Service
public class EsusCidadaoTerritorioService {

	/** Motivos de saída do cadastro da ficha individual. */
	private static final long MOTIVO_SAIDA_OBITO = 135L;
	static final long MOTIVO_SAIDA_MUDANCA_TERRITORIO = 136L;

	@Autowired
	private DAO dao;

	@Autowired
	private DadoTranspService dadoTranspService;

	@Autowired
	private ProcessamentoCadastrosOnDemandService processamentoCadastrosService;

	/**
	 * Gera e processa a nova ficha e devolve o seu uuid; nulo quando o território não muda nada na
	 * última ficha do cidadão.
	 */
	public String salvarCidadao(CidadaoTerritorioInput input) {
		Cidadao cidadao = dao.find(Cidadao.class, input.getCidadaoId());
		try {
			CadastroIndividualThrift anterior = ultimaFicha(cidadao);
			CadastroIndividualThrift ficha = anterior == null ? fichaOriginadora(cidadao) : anterior.deepCopy();
			setDadosTerritorio(ficha.getIdentificacaoUsuarioCidadao(), input);
			if (Boolean.TRUE.equals(input.getRegistroObito())) {
				ficha.setMotivoSaida(MOTIVO_SAIDA_OBITO);
			} else if (Boolean.TRUE.equals(input.getMudouSe())) {
				ficha.setMotivoSaida(MOTIVO_SAIDA_MUDANCA_TERRITORIO);
			} else {
				ficha.unsetMotivoSaida();
			}
			if (ficha.equals(anterior)) {
				return null;
			}

			CidadaoHeaderInput header = input.getHeader();
			String uuid = processamentoCadastrosService.createNovoUuid(header.getCnes());
			ficha.setHeaderTransport(new UnicaLotacaoHeaderThrift().setCnes(header.getCnes()).setIne(header.getIne())
					.setProfissionalCNS(header.getCns()).setCboCodigo_2002(header.getCbo2002()).setCodigoIbgeMunicipio(header.getCodIbge())
					.setDataAtendimento(header.getDataColeta().getTime()));
			ficha.setUuid(uuid);
			if (anterior == null) {
				ficha.setUuidFichaOriginadora(uuid);
			}
			ficha.setTpCdsOrigem(CdsOrigemEnum.PEC.getId());
			// parte da gravação do imóvel pelo usuário, como a ficha domiciliar: entra na linha do tempo do cidadão
			ficha.setStatusGeradoAutomaticamente(false);
			processamentoCadastrosService.process(ficha, TransportVersionEnum.getCurrent().asString());
			return uuid;
		} catch (TerritorioTransportException e) {
			e.setCidadaoId(cidadao.getId());
			throw e;
		}
	}

	private CadastroIndividualThrift ultimaFicha(Cidadao cidadao) {
		if (cidadao.getUuidUltimaFicha() == null) {
			return null;
		}
		DadoTransp dadoTransp = dadoTranspService.loadDadoTransportById(cidadao.getUuidUltimaFicha());
		if (dadoTransp == null) {
			throw new TerritorioTransportException("Ficha " + cidadao.getUuidUltimaFicha() + " do cidadão não encontrada", null);
		}
		return processamentoCadastrosService.getCadastroIndividualThrift(dadoTransp.getDadoSerializado());
	}

	private static CadastroIndividualThrift fichaOriginadora(Cidadao cidadao) {
		IdentificacaoUsuarioCidadaoThrift identificacao = new IdentificacaoUsuarioCidadaoThrift().setCnsCidadao(cidadao.getCns())
				.setCpfCidadao(cidadao.getCpf()).setNomeCidadao(cidadao.getNome());
		if (cidadao.getDataNascimento() != null) {
			identificacao.setDataNascimentoCidadao(cidadao.getDataNascimento().getTime());
		}
		return new CadastroIndividualThrift().setIdentificacaoUsuarioCidadao(identificacao).setStatusTermoRecusa(false);
	}

	/**
	 * O documento do responsável vai só nas fichas dos dependentes: o CPF, ou o CNS quando não há
	 * CPF.
	 */
	private static void setDadosTerritorio(IdentificacaoUsuarioCidadaoThrift identificacao, CidadaoTerritorioInput input) {
		identificacao.setStatusEhResponsavel(input.isResponsavel());
		boolean usaCpf = input.getCpfResponsavel() != null;
		identificacao.setCpfResponsavelFamiliar(input.isResponsavel() || !usaCpf ? null : input.getCpfResponsavel());
		identificacao.setCnsResponsavelFamiliar(input.isResponsavel() || usaCpf ? null : input.getCnsResponsavel());
		identificacao.setMicroArea(input.getMicroarea());
	}
}
