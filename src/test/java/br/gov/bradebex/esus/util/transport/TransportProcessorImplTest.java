/*
 * Exercises TransportProcessorImpl, which turns binary-serialized Thrift records into transport
 * DTOs picked by the data-type id in the request. Each test builds a Thrift record, serializes it
 * with serializar, wraps the bytes with request and calls processTransportMigrated. The conversion
 * tests then compare DTO fields. The other tests change one request field, or the bytes, to reach
 * the version, decoding or validation failure. Because request stamps the current version and
 * validado true, a test must override those fields itself to reach another path.
 */
package br.gov.bradebex.esus.util.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.bradebex.esus.cds.transport.dto.atendimentodomiciliar.FichaAtendimentoDomiciliarChildTransport;
import br.gov.bradebex.esus.cds.transport.dto.atendimentodomiciliar.FichaAtendimentoDomiciliarMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar.CadastroDomiciliarTransport;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentodomiciliar.FichaAtendimentoDomiciliarChildThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentodomiciliar.FichaAtendimentoDomiciliarMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastrodomiciliar.CadastroDomiciliarThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastrodomiciliar.FamiliaRowThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.LotacaoHeaderThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.ProblemaCondicaoThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.UnicaLotacaoHeaderThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.VariasLotacoesHeaderThrift;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;

import java.util.Date;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.jupiter.api.Test;

class TransportProcessorImplTest {

	/**
	 * One instance, made with new outside any Spring context, serves every test.
	 */
	private final TransportProcessorImpl processor = new TransportProcessorImpl();

	@Test
	void converteFichaDeAtendimentoDomiciliar() throws Exception {
		// Thrift dates are epoch milliseconds. 86400000 is one day after the epoch and must come
		// back as new Date(86400000).
		FichaAtendimentoDomiciliarChildThrift child = new FichaAtendimentoDomiciliarChildThrift()
				.setCnsCidadao("700000000000005")
				.setDataNascimento(86400000L)
				.setCondicoesAvaliadas(List.of(1L, 24L))
				.setProblemasCondicoes(List.of(new ProblemaCondicaoThrift().setCiap("T90").setSituacaoId(0L)));
		// Uses the header type with several allocations but sets only the main one, so the
		// shared-care allocation stays unset and must come back null.
		FichaAtendimentoDomiciliarMasterThrift ficha = new FichaAtendimentoDomiciliarMasterThrift()
				.setUuidFicha("2a2b0f3e-uuid-fad")
				.setTpCdsOrigem(3)
				.setHeaderTransport(new VariasLotacoesHeaderThrift()
						.setCodigoIbgeMunicipio("4205407")
						.setDataAtendimento(1700000000000L)
						.setLotacaoFormPrincipal(new LotacaoHeaderThrift().setCnes("1234567").setIne("0000123456")))
				.setAtendimentosDomiciliares(List.of(child));

		// The data-type id in the request decides which DTO class comes back, so this cast holds
		// only for the ficha type passed.
		FichaAtendimentoDomiciliarMasterTransport fad = (FichaAtendimentoDomiciliarMasterTransport) processor.processTransportMigrated(
				request(TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_DOMICILIAR, serializar(ficha)));

		assertEquals("2a2b0f3e-uuid-fad", fad.getUuidFicha());
		assertEquals(3, fad.getTpCdsOrigem());
		assertEquals("4205407", fad.getHeaderTransport().getCodigoIbgeMunicipio());
		assertEquals(new Date(1700000000000L), fad.getHeaderTransport().getDataAtendimento());
		assertEquals("1234567", fad.getHeaderTransport().getLotacaoFormPrincipal().getCnes());
		assertNull(fad.getHeaderTransport().getLotacaoFormAtendimentoCompartilhado());
		FichaAtendimentoDomiciliarChildTransport atendimento = fad.getAtendimentosDomiciliares().get(0);
		assertEquals("700000000000005", atendimento.getCnsCidadao());
		assertEquals(new Date(86400000L), atendimento.getDataNascimento());
		assertEquals(List.of(1L, 24L), atendimento.getCondicoesAvaliadas());
		assertEquals("T90", atendimento.getProblemasCondicoes().get(0).getCiap());
		assertEquals(0L, atendimento.getProblemasCondicoes().get(0).getSituacaoId());
		// A list never set on the Thrift side comes back empty, while an unset single value such
		// as turno comes back null.
		assertTrue(atendimento.getProcedimentos().isEmpty());
		assertNull(atendimento.getTurno());
	}

	@Test
	void converteCadastroDomiciliarMontadoPorCampo() throws Exception {
		// Fields are set through setFieldValue and the _Fields enum instead of the typed setters,
		// showing that records filled this generic way convert too.
		UnicaLotacaoHeaderThrift header = new UnicaLotacaoHeaderThrift();
		header.setFieldValue(UnicaLotacaoHeaderThrift._Fields.CODIGO_IBGE_MUNICIPIO, "4205407");
		header.setFieldValue(UnicaLotacaoHeaderThrift._Fields.CBO_CODIGO_2002, "515105");
		FamiliaRowThrift familia = new FamiliaRowThrift();
		familia.setFieldValue(FamiliaRowThrift._Fields.CPF_RESPONSAVEL, "12345678909");
		familia.setFieldValue(FamiliaRowThrift._Fields.NUMERO_MEMBROS_FAMILIA, 4);
		CadastroDomiciliarThrift ficha = new CadastroDomiciliarThrift();
		ficha.setFieldValue(CadastroDomiciliarThrift._Fields.UUID, "uuid-fcd");
		ficha.setFieldValue(CadastroDomiciliarThrift._Fields.HEADER_TRANSPORT, header);
		ficha.setFieldValue(CadastroDomiciliarThrift._Fields.TIPO_DE_IMOVEL, 1L);
		ficha.setFieldValue(CadastroDomiciliarThrift._Fields.FAMILIAS, List.of(familia));
		ficha.setStAtivo(true);

		CadastroDomiciliarTransport fcd = (CadastroDomiciliarTransport) processor.processTransportMigrated(
				request(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR, serializar(ficha)));

		assertEquals("uuid-fcd", fcd.getUuid());
		// The header's IBGE code is also exposed directly on the DTO as getCodIbge.
		assertEquals("4205407", fcd.getCodIbge());
		assertEquals("515105", fcd.getHeaderTransport().getCboCodigo_2002());
		assertEquals(1L, fcd.getTipoDeImovel());
		assertEquals(true, fcd.getStAtivo());
		assertEquals(4, fcd.getFamilias().get(0).getNumeroMembrosFamilia());
		// enderecoAldeado was never set on the Thrift record, so it must be null.
		assertNull(fcd.getEnderecoAldeado());
	}

	@Test
	void recusaVersaoDesconhecida() throws Exception {
		TransportProcessorRequestDto request = request(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR,
				serializar(new CadastroDomiciliarThrift().setUuid("uuid-fcd")));
		// Only the version differs from an otherwise valid request, so the exception comes from
		// the version check alone.
		request.setVersion("0.9");

		assertThrows(TransportVersionNotSupportedException.class, () -> processor.processTransportMigrated(request));
	}

	@Test
	void recusaBytesIlegiveis() {
		// The processor cannot read these bytes as a record of the requested type, and the failure
		// surfaces as Thrift2DtoConversionException.
		TransportProcessorRequestDto request = request(TipoDadoTranspEnum.CDS_FICHA_VISITA_DOMICILIAR,
				new byte[] { 11, 0, 1, 127, 127, 127, 127, 1 });

		assertThrows(Thrift2DtoConversionException.class, () -> processor.processTransportMigrated(request));
	}

	@Test
	void validaCabecalhoQuandoNaoValidada() throws Exception {
		TransportProcessorRequestDto request = request(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR,
				serializar(new CadastroDomiciliarThrift().setUuid("uuid-fcd")));
		// With validado false the processor checks required fields. This ficha carries only a
		// uuid, so the missing header is reported.
		request.setValidado(false);

		TransportValidationException erro = assertThrows(TransportValidationException.class,
				() -> processor.processTransportMigrated(request));
		// Errors are listed as messages on the exception, and here the header is the only one.
		assertEquals(List.of("Campo obrigatório ausente: headerTransport"), erro.getErrors());
	}

	/**
	 * Serializes with the Thrift binary protocol, the form the processor receives as
	 * dadoSerializado.
	 */
	private static byte[] serializar(TBase<?, ?> ficha) throws Exception {
		return new TSerializer(new TBinaryProtocol.Factory()).serialize(ficha);
	}

	/**
	 * Builds a request with validado true and the current version, so the conversion tests avoid
	 * the two failure paths tested here. The origin type 1 and the uuid are fixed values that no
	 * test asserts on.
	 */
	private static TransportProcessorRequestDto request(TipoDadoTranspEnum tipo, byte[] dados) {
		TransportProcessorRequestDto request = new TransportProcessorRequestDto();
		request.setDadoSerializado(dados);
		request.setTipoDadoTransp(tipo.getId());
		request.setValidado(true);
		request.setVersion(TransportVersionEnum.getCurrent().asString());
		request.setTpOrigemDadoTransp(1L);
		request.setUuidDadoTransp("uuid-dado");
		return request;
	}
}
