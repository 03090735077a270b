/*
 * Both process overloads follow the same order: serialize the thrift with the binary protocol,
 * store those bytes through DadoTranspService, get the transport object from that record, switch
 * off the group's earlier current versions while persisting the new ficha, and only then hand the
 * transport to the territory service. The get...Thrift readers undo serializar with the same
 * binary protocol, so bytes written here can be read back by them. The domiciliary variants attach
 * the imóvel id to any TerritorioTransportException raised inside them; the individual variants do
 * not.
 */
package br.ufsc.bridge.esus.integration.territorio;

import static br.gov.bradebex.esus.model.cds.cadastrodomiciliar.q4.QCdsCadastroDomiciliar.cdsCadastroDomiciliar;
import static br.gov.bradebex.esus.model.cds.cadastroindividual.q4.QCdsCadastroIndividual.cdsCadastroIndividual;

import br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar.CadastroDomiciliarTransport;
import br.gov.bradebex.esus.cds.transport.dto.cadastroindividual.CadastroIndividualTransport;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastrodomiciliar.CadastroDomiciliarThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual.CadastroIndividualThrift;
import br.gov.bradebex.esus.model.cds.CdsFicha;
import br.gov.bradebex.esus.model.cds.StatusFichaEnum;
import br.gov.bradebex.esus.model.cds.cadastrodomiciliar.CdsCadastroDomiciliar;
import br.gov.bradebex.esus.model.cds.cadastroindividual.CdsCadastroIndividual;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.ufsc.bridge.pec.backend.integration.exception.TerritorioTransportException;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Processa na hora uma ficha de cadastro gerada pelo sistema, como se processa um registro de
 * transporte recebido: a ficha é serializada e gravada em tb_dado_transp, validada, registrada
 * como a versão atual (já enviada) do seu grupo de fichas CDS e aplicada ao território. Uma ficha
 * que não se lê ou não se valida é uma falha de transporte (TerritorioTransportException).
 */
@Service
public class ProcessamentoCadastrosOnDemandService {

	@Autowired
	private DAO dao;

	@Autowired
	private DadoTranspService dadoTranspService;

	@Autowired
	private EsusTerritorioTransportService territorioTransportService;

	/**
	 * Decodes into a fresh CadastroIndividualThrift; unreadable bytes come out as a
	 * TerritorioTransportException with no imóvel id set.
	 */
	public CadastroIndividualThrift getCadastroIndividualThrift(byte[] dadoSerializado) {
		return ler(dadoSerializado, new CadastroIndividualThrift());
	}

	/**
	 * Reads the same way as the individual variant, but on failure it sets imovelId on the same
	 * exception instance and rethrows it, so the message and cause are kept.
	 */
	public CadastroDomiciliarThrift getCadastroDomiciliarThrift(byte[] dadoSerializado, Long imovelId) {
		try {
			return ler(dadoSerializado, new CadastroDomiciliarThrift());
		} catch (TerritorioTransportException e) {
			e.setImovelId(imovelId);
			throw e;
		}
	}

	/**
	 * Runs in one transaction, so the stored transport record, the flag changes on older versions
	 * and the new ficha commit together, or roll back together if a later step throws an unchecked
	 * exception.
	 */
	@Transactional
	public void process(CadastroIndividualThrift thrift, String versao) {
		// The same byte array is stored in the transport record and as the ficha's serialized
		// data.
		byte[] dado = serializar(thrift);
		DadoTransp dadoTransp = dadoTranspService.save(TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL, versao, thrift.getUuid(), dado);
		CadastroIndividualTransport transport = (CadastroIndividualTransport) territorioTransportService.getTransport(dadoTransp);
		transport.setVersao(versao);

		CdsCadastroIndividual ficha = new CdsCadastroIndividual();
		// The group is the originating ficha's uuid when there is one, otherwise the ficha's own
		// uuid: a first ficha U1 with no originator starts group U1, and a later update U2 with
		// originator U1 joins group U1.
		ficha.setUuidGrupo(Objects.requireNonNullElse(thrift.getUuidFichaOriginadora(), thrift.getUuid()));
		// The group's current versions are fetched before the new ficha is persisted, so the new
		// one is not among those switched off.
		salvarVersaoAtual(ficha, thrift.getUuid(), dado, dao.queryFactory().selectFrom(cdsCadastroIndividual)
				.where(cdsCadastroIndividual.uuidGrupo.eq(ficha.getUuidGrupo()), cdsCadastroIndividual.stVersaoAtual.isTrue()).fetch());

		// The territory update comes last, after the ficha is already registered as the group's
		// current version.
		territorioTransportService.atualizarCidadaoNucleoFamiliar(dadoTransp, transport);
	}

	@Transactional
	public void process(CadastroDomiciliarThrift thrift, String versao, Long imovelId) {
		// Everything sits inside the try, so a TerritorioTransportException from serializing,
		// reading the transport or updating the territory is tagged with the imóvel id.
		try {
			byte[] dado = serializar(thrift);
			DadoTransp dadoTransp = dadoTranspService.save(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR, versao, thrift.getUuid(), dado);
			CadastroDomiciliarTransport transport = (CadastroDomiciliarTransport) territorioTransportService.getTransport(dadoTransp);

			CdsCadastroDomiciliar ficha = new CdsCadastroDomiciliar();
			// Domiciliary groups are keyed by uuidDomicilio and follow the same originator-or-own
			// rule as individual groups.
			ficha.setUuidDomicilio(Objects.requireNonNullElse(thrift.getUuidFichaOriginadora(), thrift.getUuid()));
			salvarVersaoAtual(ficha, thrift.getUuid(), dado, dao.queryFactory().selectFrom(cdsCadastroDomiciliar)
					.where(cdsCadastroDomiciliar.uuidDomicilio.eq(ficha.getUuidDomicilio()), cdsCadastroDomiciliar.stVersaoAtual.isTrue()).fetch());

			territorioTransportService.atualizarCdsDomicilio(dadoTransp, transport);
		} catch (TerritorioTransportException e) {
			e.setImovelId(imovelId);
			throw e;
		}
	}

	/**
	 * Uuid de uma ficha nova: o CNES de quem a gera seguido de um UUID aleatório.
	 */
	public String createNovoUuid(String cnes) {
		// With cnes 1234567 the result is 1234567- followed by the UUID text; with a null cnes it
		// is only the UUID.
		return (cnes == null ? "" : cnes + "-") + UUID.randomUUID();
	}

	/**
	 * Every version in the list loses its current flag, and the new ficha is persisted as current
	 * and sent. The group keeps a single current version as long as the list holds all of its
	 * current rows. The earlier rows are only modified here and are not persisted explicitly.
	 */
	private <T extends CdsFicha> void salvarVersaoAtual(T ficha, String uuid, byte[] dado, List<T> versoesAtuais) {
		versoesAtuais.forEach(anterior -> anterior.setStVersaoAtual(false));
		ficha.setUuid(uuid);
		ficha.setStVersaoAtual(true);
		ficha.setStFicha(StatusFichaEnum.ENVIADA);
		ficha.setDadoSerializado(dado);
		dao.persist(ficha);
	}

	/**
	 * A TException becomes an unchecked TerritorioTransportException that keeps the original
	 * cause.
	 */
	private static byte[] serializar(TBase<?, ?> thrift) {
		try {
			return new TSerializer(new TBinaryProtocol.Factory()).serialize(thrift);
		} catch (TException e) {
			throw new TerritorioTransportException("Ficha não serializada: " + e.getMessage(), e);
		}
	}

	/**
	 * Fills the given empty struct in place and returns it. RuntimeException is caught as well, so
	 * any unchecked error during decoding is reported the same way as a TException.
	 */
	private static <T extends TBase<?, ?>> T ler(byte[] dadoSerializado, T thrift) {
		try {
			new TDeserializer(new TBinaryProtocol.Factory()).deserialize(thrift, dadoSerializado);
			return thrift;
		} catch (TException | RuntimeException e) {
			throw new TerritorioTransportException("Ficha ilegível: " + e.getMessage(), e);
		}
	}
}
