/*
 * Seeds the database for the territory tests and builds the inputs those tests send. dados empties
 * the territory tables and inserts two citizens plus one row in each address catalogue. imovel
 * builds a property DTO whose address ids (81, 42, 9001) and family member ids (1, 2) match
 * exactly the rows dados inserts, so those references resolve only after dados has run. usuario
 * gives the principal the tests act as, and ler decodes Thrift binary bytes into an object the
 * caller supplies.
 */
package br.ufsc.bridge.esus.integration.territorio;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbAcompCidadaosVincPend.tbAcompCidadaosVincPend;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbAuditoriaCadastroImovel.tbAuditoriaCadastroImovel;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCdsCadDomiciliar.tbCdsCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCdsCadIndividual.tbCdsCadIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCdsDomicilio.tbCdsDomicilio;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCidadao.tbCidadao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCidadaoNucleoFamiliar.tbCidadaoNucleoFamiliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoTransp.tbDadoTransp;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFamilia.tbFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbLocalidade.tbLocalidade;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbTerritorioTransportErro.tbTerritorioTransportErro;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbTipoLogradouro.tbTipoLogradouro;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbUf.tbUf;

import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.pec.backend.app.config.security.AcessoPrincipal;
import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;
import br.ufsc.bridge.pec.backend.app.config.security.UsuarioPrincipal;
import br.ufsc.bridge.pec.backend.integration.model.territorio.CidadaoTerritorioOldPecDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.EnderecoOldPecDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.FamiliaOldPecDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ImovelOldPecDto;

import com.querydsl.sql.RelationalPath;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.protocol.TBinaryProtocol;

/**
 * What the territory tests share: a responsible citizen (CPF) and a dependent (CNS only), the
 * address catalogues, and a property with their one family as the property screen sends it.
 */
public final class TerritorioTestData {

	/**
	 * Used as the responsible's coSeqCidadao in dados and again as the family's responsavelId and
	 * first member id in imovel, so one constant ties the seeded row to the DTO.
	 */
	public static final long RESPONSAVEL = 1L;
	public static final long DEPENDENTE = 2L;
	public static final String CPF_RESPONSAVEL = "11111111111";
	public static final String CNS_DEPENDENTE = "700000000000002";
	public static final Date NASCIMENTO_RESPONSAVEL = Date.valueOf("1980-05-01");
	public static final String CNES = "1234567";
	public static final String IBGE = "4205407";
	/**
	 * Epoch milliseconds of that wall-clock time read in the JVM's default time zone, so the
	 * number differs between machines set to different zones.
	 */
	public static final long DATA_COLETA = Timestamp.valueOf("2024-02-10 12:00:00").getTime();

	private TerritorioTestData() {
	}

	public static void dados(SQLContext sqlContext) {
		// Deletes run in list order and also clear tables this class never fills (transport data,
		// household and individual records, errors, audit, families, family nuclei, pending
		// links), so rows left by an earlier run are gone before seeding.
		for (RelationalPath<?> tabela : List.<RelationalPath<?>>of(tbDadoTransp, tbCdsDomicilio, tbCdsCadDomiciliar, tbCdsCadIndividual, tbCidadao,
				tbTerritorioTransportErro, tbAuditoriaCadastroImovel, tbTipoLogradouro, tbUf, tbLocalidade, tbFamilia, tbCidadaoNucleoFamiliar,
				tbAcompCidadaosVincPend)) {
			sqlContext.delete(tabela).execute();
		}
		// The responsible gets both a CPF and a CNS.
		sqlContext.insert(tbCidadao).columns(tbCidadao.coSeqCidadao, tbCidadao.noCidadao, tbCidadao.nuCpf, tbCidadao.nuCns, tbCidadao.dtNascimento)
				.values(RESPONSAVEL, "Ana Souza", CPF_RESPONSAVEL, "700000000000001", NASCIMENTO_RESPONSAVEL).execute();
		// The dependent is inserted without the nuCpf column, so it is identified only by its CNS.
		sqlContext.insert(tbCidadao).columns(tbCidadao.coSeqCidadao, tbCidadao.noCidadao, tbCidadao.nuCns, tbCidadao.dtNascimento)
				.values(DEPENDENTE, "Rui Souza", CNS_DEPENDENTE, Date.valueOf("2015-03-03")).execute();
		// Catalogue keys 81 (street type), 42 (state) and 9001 (municipality) are the ids the
		// address in imovel points to; the locality also carries the same IBGE code the property
		// reports.
		sqlContext.insert(tbTipoLogradouro).columns(tbTipoLogradouro.coTipoLogradouro, tbTipoLogradouro.nuDne).values(81L, "081").execute();
		sqlContext.insert(tbUf).columns(tbUf.coUf, tbUf.nuDne).values(42L, "24").execute();
		sqlContext.insert(tbLocalidade).columns(tbLocalidade.coLocalidade, tbLocalidade.coIbge).values(9001L, IBGE).execute();
	}

	/**
	 * The property (new when id is null) in team 123456 of unit CNES, microarea 01, with one
	 * family: the responsible and the dependent.
	 */
	public static ImovelOldPecDto imovel(Long id) {
		ImovelOldPecDto imovel = new ImovelOldPecDto();
		imovel.setId(id);
		imovel.setDataColeta(DATA_COLETA);
		imovel.setCnes(CNES);
		imovel.setIne("123456");
		imovel.setCns("700000000000020");
		imovel.setCbo2002("515105");
		imovel.setCodIbge(IBGE);
		imovel.setStatusRecusa(false);
		imovel.setStAtivo(true);
		imovel.setMicroarea("01");
		imovel.setTipoImovelId(1L);
		// The resident count is text here, while the family's member count below is an int; both
		// say 2, matching the two members listed.
		imovel.setNumeroMoradores("2");
		imovel.setPossuiAnimais(true);
		imovel.setPossuiGato(true);
		EnderecoOldPecDto endereco = new EnderecoOldPecDto();
		endereco.setBairro("Centro");
		endereco.setLogradouro("das Flores");
		endereco.setTipoLogradouroId(81L);
		endereco.setUfId(42L);
		endereco.setMunicipioId(9001L);
		imovel.setEndereco(endereco);

		FamiliaOldPecDto familia = new FamiliaOldPecDto();
		familia.setResponsavelId(RESPONSAVEL);
		familia.setNumeroMembros(2);
		familia.setRendaFamiliarId(3L);
		familia.setMudouSe(false);
		// Each member carries only its id, which must be a tbCidadao key inserted by dados.
		familia.setCidadaos(List.of(membro(RESPONSAVEL), membro(DEPENDENTE)));
		// List.of gives unmodifiable lists, so a test that needs other families or members must
		// set a new list instead of adding to this one.
		imovel.setFamilias(List.of(familia));
		return imovel;
	}

	/**
	 * Builds a family member DTO with only its id set.
	 */
	private static CidadaoTerritorioOldPecDto membro(long id) {
		CidadaoTerritorioOldPecDto membro = new CidadaoTerritorioOldPecDto();
		membro.setId(id);
		return membro;
	}

	/**
	 * Builds a principal for user id 77 with a default-constructed access, so whatever it grants
	 * comes from AcessoPrincipal's defaults.
	 */
	public static UserPrincipal usuario() {
		UsuarioPrincipal usuario = new UsuarioPrincipal();
		usuario.setId(77L);
		return new UserPrincipal(usuario, new AcessoPrincipal());
	}

	/**
	 * Fills the given object in place using the binary protocol and returns that same object;
	 * bytes that do not decode as that struct under this protocol make deserialize throw a
	 * TException.
	 */
	public static <T extends TBase<?, ?>> T ler(byte[] dado, T thrift) throws Exception {
		new TDeserializer(new TBinaryProtocol.Factory()).deserialize(thrift, dado);
		return thrift;
	}
}
