/*
 * Integration tests that write individual (FCI) and household (FCD) registration fact rows
 * straight into the test database, run the registration ETL through FlowExecutor and then check
 * the rows the flow leaves behind. Before each test, limpar empties the tables involved and the
 * ETL cache. The helpers fci and fcd write each version as the load would, with every row flagged
 * for processing. executar runs the steps in their fixed order, and valor, periodos and cidadao
 * read back the results. Two tests call executar twice to check that a second run builds on the
 * output of the first.
 */
package br.gov.alnovex.report.business.impl.etl.transform;

import static br.gov.alnovex.report.business.impl.etl.core.FlowBuilder.create;
import static br.gov.alnovex.report.business.impl.etl.core.FlowBuilder.createAuxTableFlow;
import static br.gov.alnovex.report.business.impl.etl.core.FlowBuilder.createParallel;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEtlAuxiliarNumber.tbEtlAuxiliarNumber;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia.tbFatCadDomFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadaoAldeado.tbFatCidadaoAldeado;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFamilia.tbFatFamilia;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoSaidaCadastroService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlCachContext;
import br.gov.alnovex.report.business.impl.etl.core.FlowExecutor;
import br.gov.alnovex.report.business.impl.etl.transform.cidadao.CidadaoTreePaginationProcessor;
import br.gov.alnovex.report.business.impl.etl.transform.cidadao.ExtractCidadao;
import br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants;
import br.gov.alnovex.report.business.impl.etl.transform.familia.PreparacaoEtapaFamiliaClearCadastroDomiciliarFamiliaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.transform.familia.PreparacaoEtapaFamiliasServiceImpl;
import br.gov.alnovex.report.business.impl.etl.transform.familia.PreparacaoEtapaProcessoFamiliaClearCidadaoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessaFichaCadastroDomiciliarFamilias;
import br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessoFamiliaClearCadastroDomiciliarAfterProcessServiceImpl;
import br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessoFamiliaClearCadastroDomiciliarFamiliaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessoFamiliaClearCadastroDomiciliarServiceImpl;
import br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessoFamiliaClearCidadaoAfterProcessServiceImpl;
import br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessoFamiliaClearCidadaoFamiliaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessoFamiliaClearCidadaoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.transform.familia.ProcessoFamiliaInitServiceImpl;
import br.gov.alnovex.report.common.api.processamento.FlowMonitoring;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.esus.app.Application;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.Predicate;
import com.querydsl.sql.RelationalPath;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * Cadastros já carregados nos fatos passam, como no ETL, pela higienização (FCI e FCD), pelo
 * consolidado do FCI (linha do tempo do cidadão) e pelas famílias do FCD.
 */
@SpringBootTest(classes = Application.class)
@ActiveProfiles("test")
class CadastrosConsolidadosEtlTest {

	/**
	 * Validity key used for versions that have no end yet; the assertions expect it on every
	 * period that is still open.
	 */
	private static final long SEM_DATA = 30001231L;
	private static final String CPF_A = "11111111111";
	private static final String CNS_B = "700000000000002";
	/**
	 * Eleven-character CPF filler for a citizen who is matched only by CNS, as B is in the
	 * household tests.
	 */
	private static final String CPF_NAO_INFORMADO = "0          ";
	/**
	 * Status that the family steps write to stProcessoFamilia on FCD and consolidated rows once
	 * they are handled.
	 */
	private static final Integer CALCULADO = FamiliaControleProcessamentoArvoreConstants.CALCULADO;

	@Autowired private SQLContext sqlContext;
	@Autowired private FlowExecutor flowExecutor;
	@Autowired private ReportEtlCachContext cache;

	@BeforeEach
	void limpar() {
		// Removes every table the flow reads or writes, including the auxiliary number table, so
		// each test sees only its own rows.
		for (RelationalPath<?> tabela : List.<RelationalPath<?>>of(tbFatCadIndividual, tbFatCidadaoAldeado, tbFatCidadao, tbFatCadDomiciliar,
				tbFatCadDomFamilia, tbFatFamilia, tbEtlAuxiliarNumber)) {
			sqlContext.delete(tabela).execute();
		}
		// Without this, values the cache kept from an earlier test's run could be reused against
		// the new rows.
		cache.clear();
	}

	/**
	 * As etapas de ReportEtlStarter, na mesma ordem: higienização, consolidado FCI, famílias do FCD.
	 */
	private void executar() throws Exception {
		// Hygienization of FCI and FCD runs in parallel first; the consolidated FCI must then
		// exist before the family steps, because family periods point at tbFatCidadao rows. Inside
		// the family stage, marking precedes the timeline and orphan marking comes last.
		flowExecutor.executeFlow(new FlowMonitoring(), create("Cadastros")
				.step(createParallel("Higienização dos dados de cadastro")
						.step(create("FCI")
								.process("Higienização dos dados", CalculaFichasValidasCadastrosIndividual.class)
								.process("Cálculo da linha do tempo", CalculaLinhaTempoFichasCadastrosIndividual.class).build())
						.step(create("FCD")
								.process("Higienização dos dados", CalculaFichasValidasCadastrosDomiciliar.class)
								.process("Cálculo da linha do tempo", CalculaLinhaTempoFichasCadastrosDomiciliar.class).build())
						.build())
				.step(create("Consolidado FCI")
						.process("Carga inicial", ExtractCidadao.class)
						.process("Cálculo da linha do tempo", CidadaoTreePaginationProcessor.class).build())
				.step(create("Famílias do FCD")
						.step(create("Marcação dos dados para processamento")
								.step(createAuxTableFlow("Consolidados de FCI")
										.prepare(PreparacaoEtapaProcessoFamiliaClearCidadaoServiceImpl.class)
										.process(ProcessoFamiliaClearCidadaoServiceImpl.class).build())
								.process("FCD", ProcessoFamiliaClearCadastroDomiciliarServiceImpl.class)
								.process("Consolidados de FCI relacionados com FCD", ProcessoFamiliaClearCidadaoFamiliaServiceImpl.class)
								.step(createAuxTableFlow("Consolidados de FCI membros das famílias")
										.prepare(PreparacaoEtapaFamiliaClearCadastroDomiciliarFamiliaServiceImpl.class)
										.process(ProcessoFamiliaClearCadastroDomiciliarFamiliaServiceImpl.class).build())
								.step(createAuxTableFlow("Famílias")
										.prepare(PreparacaoEtapaFamiliasServiceImpl.class)
										.process(ProcessoFamiliaInitServiceImpl.class).build())
								.build())
						.process("Cálculo da linha do tempo", ProcessaFichaCadastroDomiciliarFamilias.class)
						.step(createParallel("Marcação de registros órfãos")
								.process("Consolidado FCI", ProcessoFamiliaClearCidadaoAfterProcessServiceImpl.class)
								.process("FCD", ProcessoFamiliaClearCadastroDomiciliarAfterProcessServiceImpl.class).build())
						.build())
				.build());
	}

	/**
	 * Uma versão do FCI (unidade 10, município 100), como a carga a grava.
	 */
	private void fci(long id, String origem, long tempo, String cpf, String cns, long equipe, Long saida, int recusa) {
		// The UUID is origem-id, so rows that share origem are versions of one record. Validity
		// starts open (SEM_DATA) for hygienization to close. stProcessoCidadao and
		// stProcessoLinhaTempo start at 1, and one test expects them back at 0 after the run. A
		// null saida means no exit, and recusa 1 marks a refused version.
		sqlContext.insert(tbFatCadIndividual).set(tbFatCadIndividual.coSeqFatCadIndividual, id)
				.set(tbFatCadIndividual.nuUuidFicha, origem + "-" + id).set(tbFatCadIndividual.nuUuidFichaOrigem, origem)
				.set(tbFatCadIndividual.nuCpfCidadao, cpf).set(tbFatCadIndividual.nuCns, cns).set(tbFatCadIndividual.coDimTempo, tempo)
				.set(tbFatCadIndividual.coDimTempoValidade, SEM_DATA).set(tbFatCadIndividual.coDimTempoValidadeRecusa, SEM_DATA)
				.set(tbFatCadIndividual.coDimMunicipio, 100L).set(tbFatCadIndividual.coDimUnidadeSaude, 10L).set(tbFatCadIndividual.coDimEquipe, equipe)
				.set(tbFatCadIndividual.stResponsavelFamiliar, 1).set(tbFatCadIndividual.coDimTipoSaidaCadastro, saida)
				.set(tbFatCadIndividual.stRecusaCadastro, recusa).set(tbFatCadIndividual.stFichaInativa, 0)
				.set(tbFatCadIndividual.stGeradoAutomaticamente, 0).set(tbFatCadIndividual.stProcessoCidadao, 1)
				.set(tbFatCadIndividual.stProcessoLinhaTempo, 1).execute();
	}

	/**
	 * Uma versão do FCD (unidade 10, equipe 1) com uma família por responsável (CPF, CNS).
	 */
	private void fcd(long id, String origem, long tempo, int recusa, String[]... responsaveis) {
		// The household version starts with stProcessoFamilia at PREPARAR_REGISTROS so the family
		// marking steps pick it up; the family rows below share its UUID, time and unit.
		sqlContext.insert(tbFatCadDomiciliar).set(tbFatCadDomiciliar.coSeqFatCadDomiciliar, id)
				.set(tbFatCadDomiciliar.nuUuidFicha, origem + "-" + id).set(tbFatCadDomiciliar.nuUuidFichaOrigem, origem)
				.set(tbFatCadDomiciliar.coDimTempo, tempo).set(tbFatCadDomiciliar.coDimTempoValidade, SEM_DATA)
				.set(tbFatCadDomiciliar.coDimTempoValidadeRecusa, SEM_DATA).set(tbFatCadDomiciliar.coDimMunicipio, 100L)
				.set(tbFatCadDomiciliar.coDimUnidadeSaude, 10L).set(tbFatCadDomiciliar.coDimEquipe, 1L)
				.set(tbFatCadDomiciliar.stRecusaCadastro, recusa).set(tbFatCadDomiciliar.stGeradoAutomaticamente, 0)
				.set(tbFatCadDomiciliar.stProcessoLinhaTempo, 1)
				.set(tbFatCadDomiciliar.stProcessoFamilia, FamiliaControleProcessamentoArvoreConstants.PREPARAR_REGISTROS).execute();
		// Family ids are id*10 plus a running count. For example, fcd(10, ...) with two
		// responsibles writes 101 and 102, and fcd(11, ...) starts at 111, so ids stay apart while
		// an FCD has fewer than ten families.
		long familia = id * 10;
		for (String[] responsavel : responsaveis) {
			// Each responsible pair is {CPF, CNS}; either side may be null, and the family is
			// linked to the citizen by whichever one is given.
			sqlContext.insert(tbFatCadDomFamilia).set(tbFatCadDomFamilia.coSeqFatCadDomFamilia, ++familia)
					.set(tbFatCadDomFamilia.coFatCadDomiciliar, id).set(tbFatCadDomFamilia.nuUuidFicha, origem + "-" + id)
					.set(tbFatCadDomFamilia.nuUuidFichaOrigem, origem).set(tbFatCadDomFamilia.coDimTempo, tempo)
					.set(tbFatCadDomFamilia.coDimTempoValidade, SEM_DATA).set(tbFatCadDomFamilia.coDimTempoValidadeRecusa, SEM_DATA)
					.set(tbFatCadDomFamilia.coDimUnidadeSaude, 10L).set(tbFatCadDomFamilia.coDimEquipe, 1L)
					.set(tbFatCadDomFamilia.nuCpfResponsavel, responsavel[0]).set(tbFatCadDomFamilia.nuCnsResponsavel, responsavel[1])
					.set(tbFatCadDomFamilia.stMudou, 0).set(tbFatCadDomFamilia.stRecusaCadastro, 0).execute();
		}
	}

	/**
	 * Reads one column from its own table; Querydsl fetchOne returns null on no match and throws
	 * on more than one, so the predicate must pick a single row.
	 */
	private <T> T valor(Path<T> coluna, Predicate onde) {
		return sqlContext.newQuery().select(coluna).from(coluna.getRoot()).where(onde).fetchOne();
	}

	/**
	 * Os períodos de família como "FCI do responsável/domicílio início-fim".
	 */
	private List<String> periodos() {
		// Each period becomes "consolidated FCI/FCD start-end", for example "2/11
		// 20240201-20240501", ordered by FCI and then by start, so the asserted lists have a fixed
		// order.
		return sqlContext.newQuery().from(tbFatFamilia).join(tbFatCidadao).on(tbFatCidadao.coSeqFatCidadao.eq(tbFatFamilia.coFatCidadao))
				.orderBy(tbFatCidadao.coFatCadIndividual.asc(), tbFatFamilia.coDimTempo.asc())
				.select(tbFatCidadao.coFatCadIndividual, tbFatFamilia.coFatCadDomiciliar, tbFatFamilia.coDimTempo, tbFatFamilia.coDimTempoValidade)
				.fetch().stream()
				.map(periodo -> periodo.get(0, Long.class) + "/" + periodo.get(1, Long.class) + " " + periodo.get(2, Long.class) + "-" + periodo.get(3, Long.class))
				.toList();
	}

	/**
	 * As vigências de uma versão do consolidado: validade, município, unidade, equipe; as mesmas na
	 * linha do tempo; st_mudou, st_vivo, st_ativo_territorio.
	 */
	private List<Object> cidadao(long fci) {
		// Returns the eleven values in the order of the javadoc: indexes 0 to 3 are validities, 4
		// to 7 are the timeline validities, and 8 to 10 are st_mudou, st_vivo and
		// st_ativo_territorio. The FCI must have exactly one consolidated row.
		return List.of(sqlContext.newQuery().from(tbFatCidadao).where(tbFatCidadao.coFatCadIndividual.eq(fci))
				.select(tbFatCidadao.coDimTempoValidade, tbFatCidadao.coDimTempoValddMunicipio, tbFatCidadao.coDimTempoValddUniddSaud,
						tbFatCidadao.coDimTempoValddEquipe, tbFatCidadao.coDimLinhaTempoValidade, tbFatCidadao.coDimLinhaValddMunicipio,
						tbFatCidadao.coDimLnhVlddUniddSad, tbFatCidadao.coDimLinhaTempoValddEqup, tbFatCidadao.stMudou, tbFatCidadao.stVivo,
						tbFatCidadao.stAtivoTerritorio)
				.fetchOne().toArray());
	}

	@Test
	void higienizacaoApagaDuplicadasEFechaAsVersoesAnteriores() throws Exception {
		// Versions 1 and 2 share origin and date, so they are duplicates; 3 is a later version and
		// 4 a refused one.
		fci(1, "o", 20240110, CPF_A, null, 1, null, 0);
		fci(2, "o", 20240110, CPF_A, null, 1, null, 0);
		fci(3, "o", 20240301, CPF_A, null, 1, null, 0);
		fci(4, "o", 20240401, CPF_A, null, 1, null, 1);
		// Both duplicates get an indigenous-village row, which shows whether deleting a version
		// also takes its linked rows.
		sqlContext.insert(tbFatCidadaoAldeado).set(tbFatCidadaoAldeado.coSeqFatCidadaoAldeado, 1L).set(tbFatCidadaoAldeado.coFatCadIndividual, 1L).execute();
		sqlContext.insert(tbFatCidadaoAldeado).set(tbFatCidadaoAldeado.coSeqFatCidadaoAldeado, 2L).set(tbFatCidadaoAldeado.coFatCadIndividual, 2L).execute();
		// Households 10 and 11 are duplicates in the same way, and 12 is a later version.
		fcd(10, "d", 20240201, 0, new String[] {CPF_A, null});
		fcd(11, "d", 20240201, 0, new String[] {CPF_A, null});
		fcd(12, "d", 20240501, 0, new String[] {CPF_A, null});

		executar();

		// Of the duplicates, the lower id 1 is removed and 2 kept.
		assertEquals(List.of(2L, 3L, 4L), sqlContext.newQuery().from(tbFatCadIndividual).orderBy(tbFatCadIndividual.coSeqFatCadIndividual.asc())
				.select(tbFatCadIndividual.coSeqFatCadIndividual).fetch());
		// The village row of the deleted FCI 1 goes with it.
		assertEquals(List.of(2L), sqlContext.newQuery().from(tbFatCidadaoAldeado).select(tbFatCidadaoAldeado.coFatCadIndividual).fetch());
		// Version 2 is closed on the start date of version 3.
		assertEquals(20240301L, valor(tbFatCadIndividual.coDimTempoValidade, tbFatCadIndividual.coSeqFatCadIndividual.eq(2L)));
		// a recusa seguinte não fecha a versão não recusada
		assertEquals(SEM_DATA, valor(tbFatCadIndividual.coDimTempoValidade, tbFatCadIndividual.coSeqFatCadIndividual.eq(3L)));
		// Household 10 is removed as the duplicate of 11.
		assertEquals(List.of(11L, 12L), sqlContext.newQuery().from(tbFatCadDomiciliar).orderBy(tbFatCadDomiciliar.coSeqFatCadDomiciliar.asc())
				.select(tbFatCadDomiciliar.coSeqFatCadDomiciliar).fetch());
		// The family row of household 10 is removed with its household.
		assertEquals(List.of(11L, 12L), sqlContext.newQuery().from(tbFatCadDomFamilia).orderBy(tbFatCadDomFamilia.coFatCadDomiciliar.asc())
				.select(tbFatCadDomFamilia.coFatCadDomiciliar).fetch());
		// Household 11 and its family are both closed at 20240501, the start of version 12.
		assertEquals(20240501L, valor(tbFatCadDomiciliar.coDimTempoValidade, tbFatCadDomiciliar.coSeqFatCadDomiciliar.eq(11L)));
		assertEquals(20240501L, valor(tbFatCadDomFamilia.coDimTempoValidade, tbFatCadDomFamilia.coFatCadDomiciliar.eq(11L)));
		// a nova versão do domicílio encerra o período da anterior
		assertEquals(List.of("2/11 20240201-20240501", "2/12 20240501-" + SEM_DATA), periodos());
	}

	@Test
	void duasVersoesDoFciDaoDuasLinhasDoTempo() throws Exception {
		// Version 2 changes the team from 1 to 2; version 3 is refused.
		fci(1, "o", 20240110, CPF_A, "700000000000001", 1, null, 0);
		fci(2, "o", 20240305, CPF_A, "700000000000001", 2, null, 0);
		fci(3, "o", 20240401, CPF_A, "700000000000001", 2, null, 1);

		executar();

		// The refused version 3 gets no consolidated row.
		assertEquals(List.of(1L, 2L), sqlContext.newQuery().from(tbFatCidadao).orderBy(tbFatCidadao.coDimTempo.asc())
				.select(tbFatCidadao.coFatCadIndividual).fetch());
		// com CPF, o CNS fica o fixo "0"
		assertEquals("0              ", valor(tbFatCidadao.nuCns, tbFatCidadao.coFatCadIndividual.eq(1L)));
		// Version 1 closes at 20240305. Municipality and unit validity stay open because both
		// versions have 100 and 10, while team validity closes because the team changed. The
		// timeline columns repeat the same values.
		assertEquals(List.of(20240305L, SEM_DATA, SEM_DATA, 20240305L, 20240305L, SEM_DATA, SEM_DATA, 20240305L, 0, 1, 1), cidadao(1));
		// Version 2 stays fully open, because the following refusal does not close it.
		assertEquals(List.of(SEM_DATA, SEM_DATA, SEM_DATA, SEM_DATA, SEM_DATA, SEM_DATA, SEM_DATA, SEM_DATA, 0, 1, 1), cidadao(2));
		// Every processing flag is reset, so a later run would not pick these rows again.
		assertEquals(0L, sqlContext.newQuery().from(tbFatCidadao).where(tbFatCidadao.stProcessoLinhaTempo.ne(0)).fetchCount());
		assertEquals(0L, sqlContext.newQuery().from(tbFatCadIndividual).where(tbFatCadIndividual.stProcessoCidadao.ne(0)).fetchCount());
	}

	/**
	 * Domicílio 10 com as famílias de A (pelo CPF) e de B (pelo CNS); C sem família e o domicílio
	 * recusado 11 ficam órfãos.
	 */
	private void domicilioComDuasFamilias() throws Exception {
		// C's CPF appears in no family, and the refused household 11 has no families, so both end
		// up without a link.
		fci(1, "a", 20240110, CPF_A, null, 1, null, 0);
		fci(3, "b", 20240301, CPF_NAO_INFORMADO, CNS_B, 1, null, 0);
		fci(5, "c", 20240110, "22222222222", null, 1, null, 0);
		// Families 101, with A by CPF, and 102, with B by CNS.
		fcd(10, "d", 20240201, 0, new String[] {CPF_A, null}, new String[] {null, CNS_B});
		fcd(11, "e", 20240201, 1);
		executar();
	}

	@Test
	void domicilioComDuasFamiliasDaUmPeriodoParaCadaResponsavel() throws Exception {
		domicilioComDuasFamilias();

		// A period starts at the later of the household and FCI dates: A starts at the household's
		// 20240201, and B at its own FCI's 20240301.
		assertEquals(List.of("1/10 20240201-" + SEM_DATA, "3/10 20240301-" + SEM_DATA), periodos());
		assertEquals(CALCULADO, valor(tbFatCadDomiciliar.stProcessoFamilia, tbFatCadDomiciliar.coSeqFatCadDomiciliar.eq(10L)));
		// All three consolidated rows (1, 3 and 5) are marked, including C, who has no family.
		assertEquals(List.of(CALCULADO, CALCULADO, CALCULADO), sqlContext.newQuery().from(tbFatCidadao)
				.orderBy(tbFatCidadao.coFatCadIndividual.asc()).select(tbFatCidadao.stProcessoFamilia).fetch());
		// órfãos
		assertEquals(CALCULADO, valor(tbFatCadDomiciliar.stProcessoFamilia, tbFatCadDomiciliar.coSeqFatCadDomiciliar.eq(11L)));
	}

	@Test
	void saidaDoResponsavelEncerraOPeriodo() throws Exception {
		domicilioComDuasFamilias();
		// New versions of A (moving out of the territory) and B (death), added after a first run,
		// so the second executar works on the earlier results.
		fci(2, "a", 20240601, CPF_A, null, 1, DimensaoTipoSaidaCadastroService.MOTIVO_SAIDA_MUDANCA_TERRITORIO, 0);
		fci(4, "b", 20240801, CPF_NAO_INFORMADO, CNS_B, 1, DimensaoTipoSaidaCadastroService.MOTIVO_SAIDA_OBITO, 0);

		executar();

		// Each family period closes on the date of the responsible's exit version.
		assertEquals(List.of("1/10 20240201-20240601", "3/10 20240301-20240801"), periodos());
		// The consolidated version 1 closes at 20240601, and its timeline columns close there too.
		assertEquals(List.of(20240601L, SEM_DATA, SEM_DATA, SEM_DATA, 20240601L, 20240601L, 20240601L, 20240601L, 0, 1, 1), cidadao(1));
		// The move-out version has st_mudou 1 and st_ativo_territorio 0, and its timeline closes
		// on its own date.
		assertEquals(List.of(SEM_DATA, SEM_DATA, SEM_DATA, SEM_DATA, 20240601L, 20240601L, 20240601L, 20240601L, 1, 1, 0), cidadao(2));
		// Indexes 8, 9 and 10 of the death version: not moved, not alive, not active.
		assertEquals(List.of(0, 0, 0), List.of(cidadao(4).get(8), cidadao(4).get(9), cidadao(4).get(10)));
	}

	@Test
	void responsavelEstaEmUmDomicilioDeCadaVez() throws Exception {
		fci(1, "a", 20240110, CPF_A, null, 1, null, 0);
		fci(3, "b", 20240110, CPF_NAO_INFORMADO, CNS_B, 1, null, 0);
		fcd(10, "d", 20240201, 0, new String[] {CPF_A, null});
		fcd(20, "e", 20240201, 0, new String[] {null, CNS_B});
		// The first run gives A a period in household 10 and B a period in household 20.
		executar();
		// A deixa o domicílio "d" (nova versão sem famílias); B passa a responder por outro domicílio
		fcd(11, "d", 20240501, 0);
		fcd(30, "g", 20240601, 0, new String[] {null, CNS_B});

		// The second run has to close the earlier open periods, not just add new ones.
		executar();

		// A's period closes when the new version of "d" lists no family for A. B's period in
		// household 20 closes at 20240601, the date household 30 names B, and a new period opens
		// there.
		assertEquals(List.of("1/10 20240201-20240501", "3/20 20240201-20240601", "3/30 20240601-" + SEM_DATA), periodos());
	}
}
