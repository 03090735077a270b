/*
 * Drives the territory integration beans end to end over data that TerritorioTestData loads before
 * each test: saving a property writes a domestic form with its families, one individual form per
 * member through EsusCidadaoTerritorioService, the property row and an audit row, while later
 * saves, inactivation, reterritorialization and address changes chain new forms to the first.
 * Other tests cover loading and saving an individual form, transmitting unsent forms of a property
 * and its members all together or not at all, and the error rows left when a stored form cannot be
 * read. Helpers read forms back from tbDadoTransp by uuid or by insertion order.
 */
package br.ufsc.bridge.esus.integration.territorio;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbAuditoriaCadastroImovel.tbAuditoriaCadastroImovel;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCdsCadDomiciliar.tbCdsCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCdsCadIndividual.tbCdsCadIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCdsDomicilio.tbCdsDomicilio;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCidadao.tbCidadao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoTransp.tbDadoTransp;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFamilia.tbFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbTerritorioTransportErro.tbTerritorioTransportErro;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.CNES;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.CNS_DEPENDENTE;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.CPF_RESPONSAVEL;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.DATA_COLETA;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.DEPENDENTE;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.IBGE;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.NASCIMENTO_RESPONSAVEL;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.RESPONSAVEL;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.imovel;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.ler;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.usuario;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.bradebex.esus.cds.common.api.enums.cadastroindividual.PerguntaDetalheDbEnum;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastrodomiciliar.CadastroDomiciliarThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastrodomiciliar.FamiliaRowThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual.CadastroIndividualThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual.IdentificacaoUsuarioCidadaoThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.UnicaLotacaoHeaderThrift;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.ufsc.bridge.esus.app.Application;
import br.ufsc.bridge.pec.backend.integration.CadastroIndividualIntegrationEsusService;
import br.ufsc.bridge.pec.backend.integration.ProcessarFichasTerritorioIntegrationService;
import br.ufsc.bridge.pec.backend.integration.TerritorioIntegrationEsusService;
import br.ufsc.bridge.pec.backend.integration.exception.LoadTransmissibleEsusException;
import br.ufsc.bridge.pec.backend.integration.exception.SaveTransmissibleEsusException;
import br.ufsc.bridge.pec.backend.integration.exception.TerritorioTransportException;
import br.ufsc.bridge.pec.backend.integration.model.territorio.AuditoriaTerritorioItemDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.EnderecoTerritorioDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ImovelInativacaoDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ImovelOldPecDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ImovelTerritorioDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessamentoTerritorioDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ReterritorializacaoDto;
import br.ufsc.bridge.pec.backend.integration.model.transmissible.CadastroIndividualThriftDto;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;

import com.querydsl.core.Tuple;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * The territory operations through the integration beans, over citizens and forms the test
 * inserts; each operation runs in its own transaction, so the tables are emptied before each test.
 */
@SpringBootTest(classes = Application.class)
@ActiveProfiles("test")
class TerritorioServicesTest {

	/**
	 * Bytes stored where a serialized form is expected; every test that uses them expects reading
	 * to fail.
	 */
	private static final byte[] ILEGIVEL = { 11, 0, 1, 127, 127, 127, 127, 1 };
	/**
	 * One day in milliseconds, 86,400,000, used to move collection dates by a day.
	 */
	private static final long DIA = 24 * 3600 * 1000L;
	/**
	 * Version written with every inserted transport record; saving with another version, as with
	 * "0.9" below, is rejected.
	 */
	private static final String VERSAO = TransportVersionEnum.getCurrent().asString();

	@Autowired private TerritorioIntegrationEsusService territorioService;
	@Autowired private CadastroIndividualIntegrationEsusService cadastroIndividualService;
	@Autowired private ProcessarFichasTerritorioIntegrationService processarFichasService;
	@Autowired private SQLContext sqlContext;

	@BeforeEach
	void dados() {
		TerritorioTestData.dados(sqlContext);
	}

	/**
	 * Ordered by key, so index 0 is the first form of that type written.
	 */
	private List<byte[]> fichas(TipoDadoTranspEnum tipo) {
		return sqlContext.newQuery().select(tbDadoTransp.imDadoSerializado).from(tbDadoTransp).where(tbDadoTransp.tpDadoTransp.eq(tipo.getId()))
				.orderBy(tbDadoTransp.coSeqDadoTransp.asc()).fetch();
	}

	/**
	 * Reads the domestic form at the given position in write order.
	 */
	private CadastroDomiciliarThrift fcd(int indice) throws Exception {
		return ler(fichas(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR).get(indice), new CadastroDomiciliarThrift());
	}

	/**
	 * fetchOne() also requires the uuid to be unique among transport records.
	 */
	private CadastroIndividualThrift fci(String uuid) throws Exception {
		return ler(sqlContext.newQuery().select(tbDadoTransp.imDadoSerializado).from(tbDadoTransp).where(tbDadoTransp.coUnicoFicha.eq(uuid)).fetchOne(),
				new CadastroIndividualThrift());
	}

	/**
	 * fetchOne() fails if more than one property exists, so it also checks that a save did not
	 * create a second property.
	 */
	private Tuple domicilio() {
		return sqlContext.newQuery().select(tbCdsDomicilio.all()).from(tbCdsDomicilio).fetchOne();
	}

	/**
	 * The citizen's pointer to its latest individual form, null until a form is saved for it.
	 */
	private String ultimaFicha(long cidadao) {
		return sqlContext.newQuery().select(tbCidadao.nuUuidUltimaFicha).from(tbCidadao).where(tbCidadao.coSeqCidadao.eq(cidadao)).fetchOne();
	}

	/**
	 * Inserts a transport record with an explicit key, so tests can plant a form the services will
	 * find by uuid.
	 */
	private void dadoTransp(long id, TipoDadoTranspEnum tipo, String uuid, byte[] dado) {
		sqlContext.insert(tbDadoTransp).columns(tbDadoTransp.coSeqDadoTransp, tbDadoTransp.tpDadoTransp, tbDadoTransp.nuVersaoDadoSerializado,
				tbDadoTransp.coUnicoFicha, tbDadoTransp.imDadoSerializado).values(id, tipo.getId(), VERSAO, uuid, dado).execute();
	}

	/**
	 * All rows go into group "fci-0"; versaoAtual 1 marks the current version of the group.
	 */
	private void fichaIndividual(long id, String uuid, int versaoAtual, String status, byte[] dado) {
		sqlContext.insert(tbCdsCadIndividual).columns(tbCdsCadIndividual.coSeqCdsCadIndividual, tbCdsCadIndividual.coUnicoFicha,
				tbCdsCadIndividual.coUnicoGrupo, tbCdsCadIndividual.stVersaoAtual, tbCdsCadIndividual.tpStatusFicha, tbCdsCadIndividual.imDadoSerializado)
				.values(id, uuid, "fci-0", versaoAtual, status, dado).execute();
	}

	private static byte[] serializar(TBase<?, ?> thrift) throws Exception {
		return new TSerializer(new TBinaryProtocol.Factory()).serialize(thrift);
	}

	private static UnicaLotacaoHeaderThrift header() {
		return new UnicaLotacaoHeaderThrift().setCnes(CNES).setIne("123456").setProfissionalCNS("700000000000020").setCboCodigo_2002("515105")
				.setCodigoIbgeMunicipio(IBGE).setDataAtendimento(DATA_COLETA);
	}

	/**
	 * Carries only the version and data, the way inactivation receives the property's last form.
	 */
	private static DadoTransp registro(byte[] dado) {
		DadoTransp registro = new DadoTransp();
		registro.setVersao(VERSAO);
		registro.setDadoSerializado(dado);
		return registro;
	}

	@Test
	void salvarImovelGravaFichaDomiciliarComAFamiliaEFichasDosMembrosEAtualizacaoEncadeadaAoImovel() throws Exception {
		// A null id means a new property.
		territorioService.salvarImovel(imovel(null), usuario());

		assertEquals(1, fichas(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR).size());
		CadastroDomiciliarThrift fcd = fcd(0);
		// New uuids start with the CNES and a dash, and the first form is its own originator and
		// not an update.
		assertTrue(fcd.getUuid().startsWith(CNES + "-"));
		assertEquals(fcd.getUuid(), fcd.getUuidFichaOriginadora());
		assertFalse(fcd.isFichaAtualizada());
		assertEquals(DATA_COLETA, fcd.getHeaderTransport().getDataAtendimento());
		// Street type id 81 is written as the three-digit "081".
		assertEquals("081", fcd.getEnderecoLocalPermanencia().getTipoLogradouroNumeroDne());
		assertEquals("24", fcd.getEnderecoLocalPermanencia().getNumeroDneUf());
		assertEquals(IBGE, fcd.getEnderecoLocalPermanencia().getCodigoIbgeMunicipio());
		assertEquals(List.of(PerguntaDetalheDbEnum.GATO.getId()), fcd.getAnimaisNoDomicilio());
		assertEquals(1, fcd.getFamiliasSize());
		FamiliaRowThrift familia = fcd.getFamilias().get(0);
		assertEquals(CPF_RESPONSAVEL, familia.getCpfResponsavel());
		// The responsible has a CPF, so the family row carries the CPF and leaves the CNS unset.
		assertFalse(familia.isSetNumeroCnsResponsavel());
		assertEquals(NASCIMENTO_RESPONSAVEL.getTime(), familia.getDataNascimentoResponsavel());
		assertEquals(2, familia.getNumeroMembrosFamilia());
		assertEquals(3L, familia.getRendaFamiliar());

		Tuple domicilio = domicilio();
		Long domicilioId = domicilio.get(tbCdsDomicilio.coSeqCdsDomicilio);
		assertEquals(fcd.getUuid(), domicilio.get(tbCdsDomicilio.coUnicoDomicilio));
		assertEquals(fcd.getUuid(), domicilio.get(tbCdsDomicilio.coUnicoUltimaFicha));
		// The INE is stored zero-padded to ten digits, as "654321" becomes "0000654321" later.
		assertEquals("0000123456", domicilio.get(tbCdsDomicilio.nuIne));
		assertEquals(1, domicilio.get(tbCdsDomicilio.stAtivo));

		// one originating FCI per member, the dependent's pointing to the responsible's CPF
		assertEquals(2, fichas(TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL).size());
		IdentificacaoUsuarioCidadaoThrift responsavel = fci(ultimaFicha(RESPONSAVEL)).getIdentificacaoUsuarioCidadao();
		assertTrue(responsavel.isStatusEhResponsavel());
		assertEquals(CPF_RESPONSAVEL, responsavel.getCpfCidadao());
		// The responsible's own form never names a family responsible, matching
		// setDadosTerritorio.
		assertNull(responsavel.getCpfResponsavelFamiliar());
		CadastroIndividualThrift dependente = fci(ultimaFicha(DEPENDENTE));
		assertEquals(dependente.getUuid(), dependente.getUuidFichaOriginadora());
		assertEquals(CNS_DEPENDENTE, dependente.getIdentificacaoUsuarioCidadao().getCnsCidadao());
		assertFalse(dependente.getIdentificacaoUsuarioCidadao().isStatusEhResponsavel());
		// The dependent points to the responsible by CPF because one exists; the CNS is used only
		// without a CPF.
		assertEquals(CPF_RESPONSAVEL, dependente.getIdentificacaoUsuarioCidadao().getCpfResponsavelFamiliar());
		assertEquals("01", dependente.getIdentificacaoUsuarioCidadao().getMicroArea());

		Tuple auditoria = sqlContext.newQuery().select(tbAuditoriaCadastroImovel.all()).from(tbAuditoriaCadastroImovel).fetchOne();
		assertEquals(domicilioId, auditoria.get(tbAuditoriaCadastroImovel.coCdsDomicilio));
		assertEquals(fcd.getUuid(), auditoria.get(tbAuditoriaCadastroImovel.coUnicoFicha));
		// The audit lists the members' new form uuids, responsible first, joined by commas.
		assertEquals(ultimaFicha(RESPONSAVEL) + "," + ultimaFicha(DEPENDENTE), auditoria.get(tbAuditoriaCadastroImovel.dsUuidsFci));
		// 0 marks a first save; the update below is recorded with 1.
		assertEquals(0, auditoria.get(tbAuditoriaCadastroImovel.stAtualizacao));
		assertEquals(77L, auditoria.get(tbAuditoriaCadastroImovel.coUsuario));

		// an update: a new FCD chained to the property; the members' FCIs do not change
		ImovelOldPecDto atualizacao = imovel(domicilioId);
		atualizacao.setDataColeta(DATA_COLETA + DIA);
		atualizacao.setNumeroMoradores("3");
		territorioService.salvarImovel(atualizacao, usuario());

		CadastroDomiciliarThrift segunda = fcd(1);
		assertEquals(fcd.getUuid(), segunda.getUuidFichaOriginadora());
		assertTrue(segunda.isFichaAtualizada());
		assertEquals("3", segunda.getCondicaoMoradia().getNuMoradores());
		// Still two individual forms: the members' data did not change, so salvarCidadao returned
		// null for each and wrote nothing.
		assertEquals(2, fichas(TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL).size());
		assertEquals(segunda.getUuid(), domicilio().get(tbCdsDomicilio.coUnicoUltimaFicha));
		// Only the newest domestic form keeps the current-version flag.
		assertEquals(List.of(segunda.getUuid()), sqlContext.newQuery().select(tbCdsCadDomiciliar.coUnicoFicha).from(tbCdsCadDomiciliar)
				.where(tbCdsCadDomiciliar.stVersaoAtual.eq(1)).fetch());
		Tuple auditoriaAtualizacao = sqlContext.newQuery().select(tbAuditoriaCadastroImovel.all()).from(tbAuditoriaCadastroImovel)
				.where(tbAuditoriaCadastroImovel.coUnicoFicha.eq(segunda.getUuid())).fetchOne();
		assertEquals(1, auditoriaAtualizacao.get(tbAuditoriaCadastroImovel.stAtualizacao));
		// No individual form was written on this update, so the audit's uuid list is empty.
		assertEquals("", auditoriaAtualizacao.get(tbAuditoriaCadastroImovel.dsUuidsFci));
		assertTrue(auditoriaAtualizacao.get(tbAuditoriaCadastroImovel.dsCamposAlterados).contains("condicaoMoradia"));
	}

	@Test
	void inativarImovelIlegivelRegistraOErroEInativarDeFatoGeraFichaInativaELimpaOErro() throws Exception {
		territorioService.salvarImovel(imovel(null), usuario());
		Long domicilioId = domicilio().get(tbCdsDomicilio.coSeqCdsDomicilio);

		// Unreadable last form: inactivation returns null, records an error for the property with
		// its origin, and writes no form.
		assertNull(territorioService.inativarImovel(new ImovelInativacaoDto(domicilioId, registro(ILEGIVEL))));
		Tuple erro = sqlContext.newQuery().select(tbTerritorioTransportErro.all()).from(tbTerritorioTransportErro).fetchOne();
		assertEquals(domicilioId, erro.get(tbTerritorioTransportErro.coCdsDomicilio));
		assertEquals("inativarImovel", erro.get(tbTerritorioTransportErro.dsOrigem));
		assertEquals(1, fichas(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR).size());

		byte[] ultima = fichas(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR).get(0);
		// With the real last form the inactivation goes through and returns the new form's uuid.
		AuditoriaTerritorioItemDto item = territorioService.inativarImovel(new ImovelInativacaoDto(domicilioId, registro(ultima)));

		assertEquals(domicilioId, item.getImovelId());
		CadastroDomiciliarThrift inativa = fcd(1);
		assertEquals(item.getUuid(), inativa.getUuid());
		assertFalse(inativa.isStAtivo());
		assertTrue(inativa.isFichaAtualizada());
		// The inactive form is chained to the first one, keeps its families, and is flagged as
		// generated automatically.
		assertTrue(inativa.isStatusGeradoAutomaticamente());
		assertEquals(fcd(0).getUuidFichaOriginadora(), inativa.getUuidFichaOriginadora());
		assertEquals(fcd(0).getFamilias(), inativa.getFamilias());
		Tuple domicilio = domicilio();
		assertEquals(0, domicilio.get(tbCdsDomicilio.stAtivo));
		assertEquals(item.getUuid(), domicilio.get(tbCdsDomicilio.coUnicoUltimaFicha));
		// A successful inactivation removes the error recorded before.
		assertEquals(0, sqlContext.newQuery().from(tbTerritorioTransportErro).fetchCount());

		// the inactive property's family is no longer in an active property: the responsible's family
		// on another property, of a form older than the inactivation, still resides
		assertEquals(List.of(0), sqlContext.newQuery().select(tbFamilia.stDomicilioAtivo).from(tbFamilia).fetch());
		// A second property with the same family; the family of the inactive property must not
		// stop this one from residing.
		territorioService.salvarImovel(imovel(null), usuario());
		assertEquals(1, sqlContext.newQuery().select(tbFamilia.stFamiliaAindaReside).from(tbFamilia).where(tbFamilia.coCdsDomicilio.ne(domicilioId)).fetchOne());
	}

	@Test
	void cadastroIndividualCarregadoPorUuidVoltaIgualAoSerGravadoComAsMudancas() throws Exception {
		CadastroIndividualThrift original = new CadastroIndividualThrift().setUuid("fci-original").setUuidFichaOriginadora("fci-original").setTpCdsOrigem(3)
				.setHeaderTransport(header()).setIdentificacaoUsuarioCidadao(new IdentificacaoUsuarioCidadaoThrift().setCnsCidadao(CNS_DEPENDENTE)
						.setNomeCidadao("Rui Souza").setDataNascimentoCidadao(NASCIMENTO_RESPONSAVEL.getTime()).setMicroArea("01"))
				.setDeficiencias(List.of(PerguntaDetalheDbEnum.VISUAL.getId())).setFumante(false);
		// Planted directly as a transport record, with no citizen-side rows.
		dadoTransp(9000L, TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL, "fci-original", serializar(original));

		CadastroIndividualThriftDto dto = cadastroIndividualService.loadCadastroIndividual("fci-original");

		assertEquals("Rui Souza", dto.getIdentificacaoUsuarioCidadao().getNomeCidadao());
		// Epoch milliseconds in the form become Date values in the DTO.
		assertEquals(new Date(NASCIMENTO_RESPONSAVEL.getTime()), dto.getIdentificacaoUsuarioCidadao().getDataNascimentoCidadao());
		assertEquals(List.of(PerguntaDetalheDbEnum.VISUAL.getId()), dto.getDeficiencias());
		assertEquals(CNES, dto.getHeaderTransport().getCnes());
		assertEquals(false, dto.getFumante());

		dto.setUuid("fci-editada");
		dto.setFumante(true);
		cadastroIndividualService.saveCadastroIndividual(dto, VERSAO);

		// Apart from the uuid and smoker flag, the saved form equals the original, so the load and
		// save round trip keeps every other field.
		assertEquals(original.deepCopy().setUuid("fci-editada").setFumante(true), fci("fci-editada"));
		// The form carries the dependent's CNS, and the dependent's last-form pointer moves to the
		// new uuid.
		assertEquals("fci-editada", ultimaFicha(DEPENDENTE));
		Tuple cds = sqlContext.newQuery().select(tbCdsCadIndividual.all()).from(tbCdsCadIndividual).fetchOne();
		// The group is the originating form's uuid, and the saved row is current and marked as
		// sent.
		assertEquals("fci-original", cds.get(tbCdsCadIndividual.coUnicoGrupo));
		assertEquals(1, cds.get(tbCdsCadIndividual.stVersaoAtual));
		assertEquals("ENVIADA", cds.get(tbCdsCadIndividual.tpStatusFicha));

		// An unknown uuid fails to load, and a save with another version fails without writing any
		// record.
		assertThrows(LoadTransmissibleEsusException.class, () -> cadastroIndividualService.loadCadastroIndividual("fci-inexistente"));
		dto.setUuid("fci-outra-versao");
		assertThrows(SaveTransmissibleEsusException.class, () -> cadastroIndividualService.saveCadastroIndividual(dto, "0.9"));
		assertEquals(0, sqlContext.newQuery().from(tbDadoTransp).where(tbDadoTransp.coUnicoFicha.eq("fci-outra-versao")).fetchCount());
	}

	/**
	 * Property 9000 with its unsent FCD "fcd-p", and the dependent's unsent FCI "fci-p" of the data
	 * given.
	 */
	private CadastroDomiciliarThrift fichasNaoEnviadas(byte[] fci) throws Exception {
		sqlContext.insert(tbCdsDomicilio).columns(tbCdsDomicilio.coSeqCdsDomicilio, tbCdsDomicilio.coUnicoDomicilio, tbCdsDomicilio.coUnicoUltimaFicha,
				tbCdsDomicilio.dtUltimaFicha, tbCdsDomicilio.stAtivo).values(9000L, "dom-p", "fcd-0", new Timestamp(DATA_COLETA - DIA), 1).execute();
		CadastroDomiciliarThrift fcd = new CadastroDomiciliarThrift().setUuid("fcd-p").setUuidFichaOriginadora("dom-p").setTpCdsOrigem(3)
				.setHeaderTransport(header()).setStAtivo(true);
		sqlContext.insert(tbCdsCadDomiciliar).columns(tbCdsCadDomiciliar.coSeqCdsCadDomiciliar, tbCdsCadDomiciliar.coUnicoFicha,
				tbCdsCadDomiciliar.coUnicoDomicilio, tbCdsCadDomiciliar.stVersaoAtual, tbCdsCadDomiciliar.tpStatusFicha, tbCdsCadDomiciliar.imDadoSerializado)
				.values(9000L, "fcd-p", "dom-p", 1, "NAO_ENVIADA", serializar(fcd)).execute();
		// The dependent still points to the sent version "fci-0".
		sqlContext.update(tbCidadao).set(tbCidadao.nuUuidUltimaFicha, "fci-0").where(tbCidadao.coSeqCidadao.eq(DEPENDENTE)).execute();
		// Previous, sent version of the group, stored without data.
		fichaIndividual(9000L, "fci-0", 0, "ENVIADA", null);
		fichaIndividual(9001L, "fci-p", 1, "NAO_ENVIADA", fci);
		return fcd;
	}

	@Test
	void fichasNaoEnviadasDoImovelEDoCidadaoSaoTransmitidasEAplicadas() throws Exception {
		CadastroIndividualThrift fci = new CadastroIndividualThrift().setUuid("fci-p").setUuidFichaOriginadora("fci-0").setTpCdsOrigem(3)
				.setHeaderTransport(header()).setIdentificacaoUsuarioCidadao(new IdentificacaoUsuarioCidadaoThrift().setCnsCidadao(CNS_DEPENDENTE));
		CadastroDomiciliarThrift fcd = fichasNaoEnviadas(serializar(fci));

		// True means pending forms were transmitted.
		assertTrue(processarFichasService.processarFichasPendenteProcessamento(new ProcessamentoTerritorioDto(9000L, List.of(DEPENDENTE))));

		// The domestic form is transmitted before the member's form, and its bytes reach the
		// transport table unchanged.
		assertEquals(List.of("fcd-p", "fci-p"), sqlContext.newQuery().select(tbDadoTransp.coUnicoFicha).from(tbDadoTransp)
				.orderBy(tbDadoTransp.coSeqDadoTransp.asc()).fetch());
		assertEquals(fcd, ler(fichas(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR).get(0), new CadastroDomiciliarThrift()));
		assertEquals("ENVIADA", sqlContext.newQuery().select(tbCdsCadDomiciliar.tpStatusFicha).from(tbCdsCadDomiciliar).fetchOne());
		assertEquals(List.of("ENVIADA", "ENVIADA"), sqlContext.newQuery().select(tbCdsCadIndividual.tpStatusFicha).from(tbCdsCadIndividual).fetch());
		assertEquals("fcd-p", domicilio().get(tbCdsDomicilio.coUnicoUltimaFicha));
		// Both pointers move to the transmitted forms.
		assertEquals("fci-p", ultimaFicha(DEPENDENTE));

		// nothing is left pending
		assertFalse(processarFichasService.processarFichasPendenteProcessamento(new ProcessamentoTerritorioDto(9000L, List.of(DEPENDENTE))));
	}

	@Test
	void fichaNaoEnviadaIlegivelDeUmMembroNaoDeixaNadaAplicado() throws Exception {
		fichasNaoEnviadas(ILEGIVEL);

		// The member's form cannot be read, so nothing is transmitted, including the readable
		// domestic form: no transport record, status still unsent, pointer still "fcd-0".
		assertFalse(processarFichasService.processarFichasPendenteProcessamento(new ProcessamentoTerritorioDto(9000L, List.of(DEPENDENTE))));

		assertEquals(0, sqlContext.newQuery().from(tbDadoTransp).fetchCount());
		assertEquals("NAO_ENVIADA", sqlContext.newQuery().select(tbCdsCadDomiciliar.tpStatusFicha).from(tbCdsCadDomiciliar).fetchOne());
		assertEquals("fcd-0", domicilio().get(tbCdsDomicilio.coUnicoUltimaFicha));
	}

	@Test
	void imovelDeEquipeSemIneEAtualizado() throws Exception {
		ImovelOldPecDto imovel = imovel(null);
		// A team without INE; the update must still find and chain to the property.
		imovel.setIne(null);
		territorioService.salvarImovel(imovel, usuario());
		ImovelOldPecDto atualizacao = imovel(domicilio().get(tbCdsDomicilio.coSeqCdsDomicilio));
		atualizacao.setIne(null);
		atualizacao.setDataColeta(DATA_COLETA + DIA);

		territorioService.salvarImovel(atualizacao, usuario());

		assertEquals(fcd(1).getUuid(), domicilio().get(tbCdsDomicilio.coUnicoUltimaFicha));
		// The missing INE stays null instead of being padded.
		assertNull(domicilio().get(tbCdsDomicilio.nuIne));
	}

	@Test
	void membroQueVoltaDaMudancaPerdeOMotivoDeSaida() throws Exception {
		ImovelOldPecDto imovel = imovel(null);
		// Member 1 of the first family is the dependent; it leaves with a move, giving the move
		// exit reason.
		imovel.getFamilias().get(0).getCidadaos().get(1).setMudouSe(true);
		territorioService.salvarImovel(imovel, usuario());
		assertEquals(EsusCidadaoTerritorioService.MOTIVO_SAIDA_MUDANCA_TERRITORIO, fci(ultimaFicha(DEPENDENTE)).getMotivoSaida());
		ImovelOldPecDto atualizacao = imovel(domicilio().get(tbCdsDomicilio.coSeqCdsDomicilio));
		atualizacao.setDataColeta(DATA_COLETA + DIA);
		// Back in the property: salvarCidadao unsets the exit reason, the form now differs from
		// the last one, and a new form without a reason is written.
		atualizacao.getFamilias().get(0).getCidadaos().get(1).setMudouSe(false);

		territorioService.salvarImovel(atualizacao, usuario());

		assertFalse(fci(ultimaFicha(DEPENDENTE)).isSetMotivoSaida());
	}

	@Test
	void falhaDeTransporteDeUmMembroDesfazASalvaERegistraOErroQueORemoveErroLimpa() throws Exception {
		// The dependent's last form is planted as unreadable bytes, so reading it during the save
		// fails.
		dadoTransp(9000L, TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL, "fci-ilegivel", ILEGIVEL);
		sqlContext.update(tbCidadao).set(tbCidadao.nuUuidUltimaFicha, "fci-ilegivel").where(tbCidadao.coSeqCidadao.eq(DEPENDENTE)).execute();

		TerritorioTransportException e = assertThrows(TerritorioTransportException.class, () -> territorioService.salvarImovel(imovel(null), usuario()));

		// salvarCidadao's catch stamps the citizen's id on the exception before rethrowing it.
		assertEquals(DEPENDENTE, e.getCidadaoId());
		Tuple erro = sqlContext.newQuery().select(tbTerritorioTransportErro.all()).from(tbTerritorioTransportErro).fetchOne();
		// The error row survives the undone save and names the citizen and the operation.
		assertEquals(DEPENDENTE, erro.get(tbTerritorioTransportErro.coCidadao));
		assertEquals("salvarImovel", erro.get(tbTerritorioTransportErro.dsOrigem));
		// the whole save is undone: no form, property or citizen change is left
		assertEquals(List.of("fci-ilegivel"), sqlContext.newQuery().select(tbDadoTransp.coUnicoFicha).from(tbDadoTransp).fetch());
		assertEquals(0, sqlContext.newQuery().from(tbCdsDomicilio).fetchCount());
		assertNull(ultimaFicha(RESPONSAVEL));

		// Removing the citizen's error deletes its error row.
		territorioService.removeErroCidadaoTransport(DEPENDENTE);
		assertEquals(0, sqlContext.newQuery().from(tbTerritorioTransportErro).fetchCount());
	}

	@Test
	void reterritorializarEAtualizarEnderecoGeramFichasDoImovelNaEquipeENoEnderecoNovos() throws Exception {
		territorioService.salvarImovel(imovel(null), usuario());
		Long domicilioId = domicilio().get(tbCdsDomicilio.coSeqCdsDomicilio);
		ReterritorializacaoDto reterritorializacao = new ReterritorializacaoDto();
		reterritorializacao.setImoveisIds(List.of(domicilioId));
		// New CNES, team and microarea for the property.
		reterritorializacao.setCnes("7654321");
		reterritorializacao.setIne("654321");
		reterritorializacao.setMicroarea("09");
		reterritorializacao.setStForaArea(false);
		ImovelTerritorioDto imovel = new ImovelTerritorioDto();
		imovel.setId(domicilioId);
		EnderecoTerritorioDto endereco = new EnderecoTerritorioDto();
		endereco.setBairro("Trindade");
		endereco.setLogradouro("Lauro Linhares");
		endereco.setNumero("10");
		endereco.setTipoLogradouroId(81L);
		endereco.setUfId(42L);
		// Street type id 81 and the new neighbourhood and number.
		endereco.setMunicipioId(9001L);

		// The address update runs after the reterritorialization, so its form is built on the
		// reterritorialized one.
		territorioService.reterritorializar(reterritorializacao, usuario());
		territorioService.atualizarEnderecoImovel(imovel, endereco, usuario());

		CadastroDomiciliarThrift reterritorializada = fcd(1);
		// The new CNES prefixes the uuid; the chain still starts at the first form and the
		// neighbourhood is unchanged.
		assertTrue(reterritorializada.getUuid().startsWith("7654321-"));
		assertEquals(fcd(0).getUuid(), reterritorializada.getUuidFichaOriginadora());
		assertTrue(reterritorializada.isFichaAtualizada());
		assertEquals("654321", reterritorializada.getHeaderTransport().getIne());
		assertEquals("09", reterritorializada.getEnderecoLocalPermanencia().getMicroArea());
		assertEquals("Centro", reterritorializada.getEnderecoLocalPermanencia().getBairro());
		CadastroDomiciliarThrift comEndereco = fcd(2);
		assertEquals("Trindade", comEndereco.getEnderecoLocalPermanencia().getBairro());
		assertEquals("10", comEndereco.getEnderecoLocalPermanencia().getNumero());
		// The address form keeps the team and microarea set by the reterritorialization.
		assertEquals("081", comEndereco.getEnderecoLocalPermanencia().getTipoLogradouroNumeroDne());
		assertEquals("09", comEndereco.getEnderecoLocalPermanencia().getMicroArea());
		assertEquals("654321", comEndereco.getHeaderTransport().getIne());
		Tuple domicilio = domicilio();
		assertEquals("7654321", domicilio.get(tbCdsDomicilio.nuCnes));
		// The property row takes the new CNES and the INE zero-padded to ten digits, and points to
		// the address form.
		assertEquals("0000654321", domicilio.get(tbCdsDomicilio.nuIne));
		assertEquals(comEndereco.getUuid(), domicilio.get(tbCdsDomicilio.coUnicoUltimaFicha));
	}
}
