/*
 * Runs the report dimension steps against the schema: the reset and initial-load steps through
 * FlowExecutor, then lookups like those of the fact loads, then normalization and the time
 * dimension. Codes looked up without a matching dimension row get a pending row with no name or
 * validity, which the normalize step fills from the source tables or marks invalid when the source
 * has no entry. The cache bean is shared by contexts from createWithCache(), so tests clear it to
 * force lookups back to the database. Other cases cover blank and padded codes, the "no date" time
 * row, list lookups and paged searches.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCbo.tbCbo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCatmat.tbDimCatmat;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCbo.tbDimCbo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCidadaoPecGrupo.tbDimCidadaoPecGrupo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEquipe.tbDimEquipe;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEtnia.tbDimEtnia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimFormaFarmaceutica.tbDimFormaFarmaceutica;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimMunicipio.tbDimMunicipio;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimProfissional.tbDimProfissional;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTempo.tbDimTempo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimUf.tbDimUf;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEquipe.tbEquipe;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadaoPec.tbFatCidadaoPec;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbLocalidade.tbLocalidade;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMedicamento.tbMedicamento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMedicamentoCatmat.tbMedicamentoCatmat;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbProced.tbProced;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbUf.tbUf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCatMatService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCidService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoFormaFarmaceuticaService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoPovoComunidadeTradicionalService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProcedimentosService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProfissionalService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoEtniaService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoFaixaEtariaService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlCachContext;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.FlowBuilder;
import br.gov.alnovex.report.business.impl.etl.core.FlowExecutor;
import br.gov.alnovex.report.common.api.processamento.FlowMonitoring;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlConfigurationProvider;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.dinamica.DimensaoCidadaoGrupoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.dimensao.dinamica.DimensaoFormaFarmaceuticaServiceImpl;
import br.gov.alnovex.report.common.api.relatorios.DimensaoCiapSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimAgrupadorFiltro;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimAldeia;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCiap;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCid;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimDsei;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEspecialidade;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimImunobiologico;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimInep;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimPoloBase;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimProcedimento;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimUnidadeSaude;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.esus.app.Application;

import com.querydsl.core.Tuple;
import com.querydsl.sql.RelationalPath;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * The dimension steps as the ETL runs them, each in its own transactions (so no test transaction
 * here: the tables are emptied before each test).
 */
@SpringBootTest(classes = Application.class)
@ActiveProfiles("test")
class DimensaoEtlTest {

	/**
	 * Built once with an empty configuration map and today's date; it is passed to normalize,
	 * reset and the time pages, and today's year decides how far the time dimension must reach.
	 */
	private final ReportEtlChannelContext channel = new ReportEtlChannelContext(new ReportEtlConfigurationProvider(new HashMap<>()), LocalDate.now());

	@Autowired private SQLContext sqlContext;
	@Autowired private FlowExecutor flowExecutor;
	@Autowired private ReportEtlContextFactory factory;
	/**
	 * Shared cache behind createWithCache(); it must be cleared whenever rows it remembers are
	 * deleted or must be looked up again from the table.
	 */
	@Autowired private ReportEtlCachContext cache;
	@Autowired private DimensaoResetServiceImpl reset;
	@Autowired private DimensaoNormalizeServiceImpl normalize;
	@Autowired private DimensaoTempoNormalize tempoNormalize;
	@Autowired private DimensaoTempoService tempoService;
	@Autowired private DimensaoCboService cboService;
	@Autowired private DimensaoCidService cidService;
	@Autowired private DimensaoProcedimentosService procedimentosService;
	@Autowired private DimensaoMunicipioService municipioService;
	@Autowired private DimensaoEquipeService equipeService;
	@Autowired private DimensaoProfissionalService profissionalService;
	@Autowired private DimensaoPovoComunidadeTradicionalService povoService;
	@Autowired private DimensaoFormaFarmaceuticaService formaFarmaceuticaService;
	@Autowired private DimensaoCatMatService catMatService;
	@Autowired private DimensaoEtniaService etniaService;
	@Autowired private DimensaoFaixaEtariaService faixaEtariaService;
	@Autowired private DimensaoCidadaoGrupoServiceImpl cidadaoGrupoService;

	@BeforeEach
	void limpar() {
		// Empties every dimension and source table the tests touch, so ids and counts asserted
		// later depend only on what each test inserts.
		for (RelationalPath<?> tabela : Arrays.<RelationalPath<?>>asList(tbDimUf, tbDimMunicipio, tbDimCbo, tbDimEquipe, tbDimProfissional,
				tbDimPovoComunidadTrad, tbDimFormaFarmaceutica, tbDimCatmat, tbDimTempo, QTbDimCiap.tbDimCiap, QTbDimCid.tbDimCid,
				QTbDimUnidadeSaude.tbDimUnidadeSaude, QTbDimProcedimento.tbDimProcedimento, QTbDimEspecialidade.tbDimEspecialidade,
				QTbDimImunobiologico.tbDimImunobiologico, QTbDimInep.tbDimInep, QTbDimDsei.tbDimDsei, QTbDimPoloBase.tbDimPoloBase,
				QTbDimAldeia.tbDimAldeia, QTbDimAgrupadorFiltro.tbDimAgrupadorFiltro, tbUf, tbLocalidade, tbCbo, tbEquipe, tbMedicamento,
				tbMedicamentoCatmat, tbFatCidadaoPec, tbDimCidadaoPecGrupo, tbProced)) {
			sqlContext.delete(tabela).execute();
		}
		// The ethnicity table is emptied except the not-informed row; loadPage of ethnicities
		// later expects that row before the inserted ones.
		sqlContext.delete(tbDimEtnia).where(tbDimEtnia.coSeqDimEtnia.ne(ETLConstants.ID_DIM_NAO_INFORMADO)).execute();
		// Without this, ids cached by an earlier test would point at rows that the deletes above
		// removed.
		cache.clear();
	}

	/**
	 * Calls the normalize step until it returns true, treating false as "call again"; after 20
	 * passes without true the test fails, so a step that never finishes shows up as a failure and
	 * not as a hang.
	 */
	private void normalizar() throws Exception {
		for (int passada = 0; passada < 20; passada++) {
			if (normalize.process(channel)) {
				return;
			}
		}
		fail("a normalização não termina");
	}

	/**
	 * Counts the time rows of one year, which is 365 or 366 when the year is complete and 0 when
	 * the dimension does not cover it.
	 */
	private long anoCompleto(int ano) {
		return sqlContext.newQuery().from(tbDimTempo).where(tbDimTempo.nuAno.eq(ano)).fetchCount();
	}

	@Test
	void resetCargaInicialNormalizeETempoPreenchemAsDimensoes() throws Exception {
		// Source rows for one state, one municipality in it and one occupation; code 999999,
		// looked up later, has no source row.
		sqlContext.insert(tbUf).set(tbUf.coUf, 42L).set(tbUf.sgUf, "SC").set(tbUf.noUf, "Santa Catarina").set(tbUf.nuDne, "24").execute();
		sqlContext.insert(tbLocalidade).set(tbLocalidade.coIbge, "4205407").set(tbLocalidade.noLocalidade, "Florianópolis")
				.set(tbLocalidade.tpLocalidade, 1L).set(tbLocalidade.coUf, 42L).execute();
		sqlContext.insert(tbCbo).set(tbCbo.coCbo2002, "225125").set(tbCbo.noCbo, "Médico clínico").execute();

		// First half of the run: reset and initial load, executed as a flow so each step runs as
		// the ETL runs it.
		flowExecutor.executeFlow(new FlowMonitoring(), FlowBuilder.create("Dimensões")
				.process("Verificação", DimensaoResetServiceImpl.class)
				.process("Cache", DimensaoCargaInicialServiceImpl.class).build());
		// what the fact loads do between these steps and the next ones
		ReportEtlContext ctx = factory.createWithCache();
		// Creates pending rows for the municipality and both occupations, as a fact load would
		// between the two flows.
		municipioService.lookupOrInsert(ctx, "4205407");
		cboService.lookupOrInsert(ctx, "225125");
		cboService.lookupOrInsert(ctx, "999999");
		// The time key is the date as yyyymmdd: 2024-02-10 gives 20240210. This is the earliest
		// date seen, which makes 2024 the first year the time step fills.
		assertEquals(20240210L, tempoService.lookup(ctx, Date.valueOf("2024-02-10")));
		flowExecutor.executeFlow(new FlowMonitoring(), FlowBuilder.create("Dimensões")
				.process("Carga", DimensaoNormalizeServiceImpl.class)
				.process("Tempo", DimensaoTempoNormalize.class).build());

		// fetchOne() here also proves there is only one SC row.
		Tuple uf = sqlContext.newQuery().select(tbDimUf.coSeqDimUf, tbDimUf.noUf, tbDimUf.noIdentificador, tbDimUf.dsFiltro, tbDimUf.coDimPais)
				.from(tbDimUf).where(tbDimUf.sgUf.eq("SC")).fetchOne();
		assertEquals("Santa Catarina", uf.get(tbDimUf.noUf));
		assertEquals("24", uf.get(tbDimUf.noIdentificador));
		// Filter text is the abbreviation followed by the name in lower case.
		assertEquals("SC santa catarina", uf.get(tbDimUf.dsFiltro));
		// The source has no country, so the state points at the not-informed row.
		assertEquals(ETLConstants.ID_DIM_NAO_INFORMADO, uf.get(tbDimUf.coDimPais));

		Tuple municipio = sqlContext.newQuery().select(tbDimMunicipio.noMunicipio, tbDimMunicipio.coDimUf, tbDimMunicipio.dsFiltro, tbDimMunicipio.stRegistroValido)
				.from(tbDimMunicipio).where(tbDimMunicipio.coIbge.eq("4205407")).fetchOne();
		assertEquals("Florianópolis", municipio.get(tbDimMunicipio.noMunicipio));
		assertEquals(uf.get(tbDimUf.coSeqDimUf), municipio.get(tbDimMunicipio.coDimUf));
		// Municipality filter text is the IBGE code, the lower-case name without accents and the
		// state abbreviation: "Florianópolis" in SC becomes "4205407 florianopolis SC".
		assertEquals("4205407 florianopolis SC", municipio.get(tbDimMunicipio.dsFiltro));
		assertEquals(DimensaoEstadoRegistroEnum.VALIDO, municipio.get(tbDimMunicipio.stRegistroValido));

		List<Tuple> cbos = sqlContext.newQuery().select(tbDimCbo.coSeqDimCbo, tbDimCbo.nuCbo, tbDimCbo.dsFiltro, tbDimCbo.stRegistroValido)
				.from(tbDimCbo).orderBy(tbDimCbo.coSeqDimCbo.asc()).fetch();
		// Ordered by key: the "-" row, created again during this run after the table was emptied,
		// comes first with the not-informed id, then the two codes in the order they were looked
		// up.
		assertEquals(Arrays.asList("-", "225125", "999999"), cbos.stream().map(t -> t.get(tbDimCbo.nuCbo)).collect(Collectors.toList()));
		assertEquals(ETLConstants.ID_DIM_NAO_INFORMADO, cbos.get(0).get(tbDimCbo.coSeqDimCbo));
		// Code plus lower-case, accent-free name: "225125" and "Médico clínico" give "225125
		// medico clinico".
		assertEquals("225125 medico clinico", cbos.get(1).get(tbDimCbo.dsFiltro));
		assertEquals(DimensaoEstadoRegistroEnum.VALIDO, cbos.get(1).get(tbDimCbo.stRegistroValido));
		// 999999 has no source entry, so normalization marks its row invalid instead of leaving it
		// pending.
		assertEquals(DimensaoEstadoRegistroEnum.INVALIDO, cbos.get(2).get(tbDimCbo.stRegistroValido));

		// every day from the first year with data to next year, and the "no date" row after all of them
		int proximoAno = LocalDate.now().getYear() + 1;
		// 2024 is a leap year, hence 366 rows; 2023, before the first date seen, gets none.
		assertEquals(366, anoCompleto(2024));
		assertEquals(LocalDate.of(proximoAno, 1, 1).lengthOfYear(), anoCompleto(proximoAno));
		assertEquals(0, anoCompleto(2023));
		// Key 20240229 exists and decodes to month 2, checking the leap day.
		Tuple bissexto = sqlContext.newQuery().select(tbDimTempo.dtRegistro, tbDimTempo.nuMes).from(tbDimTempo)
				.where(tbDimTempo.coSeqDimTempo.eq(20240229L)).fetchOne();
		assertEquals(Date.valueOf("2024-02-29"), bissexto.get(tbDimTempo.dtRegistro));
		assertEquals(2, bissexto.get(tbDimTempo.nuMes));
		// The "no date" row has key 30001231 and year 3000, above every real date, which is why it
		// is the maximum.
		assertEquals(30001231L, sqlContext.newQuery().select(tbDimTempo.coSeqDimTempo.max()).from(tbDimTempo).fetchOne());
		assertEquals(3000, sqlContext.newQuery().select(tbDimTempo.nuAno).from(tbDimTempo).where(tbDimTempo.coSeqDimTempo.eq(30001231L)).fetchOne());
		// After the time step nothing is left for it to do.
		assertTrue(tempoNormalize.pages(channel).isEmpty());
	}

	@Test
	void lookupOrInsertDeCodigoNovoCriaPendenteQueNormalizeCompleta() throws Exception {
		String ine = "0000123456";
		// Three source teams share one INE: two active and an inactive one with the highest key.
		sqlContext.insert(tbEquipe).set(tbEquipe.coSeqEquipe, 1L).set(tbEquipe.nuIne, ine).set(tbEquipe.noEquipe, "Equipe Azul").set(tbEquipe.stAtivo, 1).execute();
		sqlContext.insert(tbEquipe).set(tbEquipe.coSeqEquipe, 2L).set(tbEquipe.nuIne, ine).set(tbEquipe.noEquipe, "Equipe Azul Nova").set(tbEquipe.stAtivo, 1).execute();
		sqlContext.insert(tbEquipe).set(tbEquipe.coSeqEquipe, 3L).set(tbEquipe.nuIne, ine).set(tbEquipe.noEquipe, "Equipe Desativada").set(tbEquipe.stAtivo, 0).execute();

		// A second context still gets the same id, and fetchOne() below proves only one dimension
		// row was created.
		Long id = equipeService.lookupOrInsert(factory.createWithCache(), ine);
		assertEquals(id, equipeService.lookupOrInsert(factory.createWithCache(), ine));
		Tuple pendente = sqlContext.newQuery().select(tbDimEquipe.noEquipe, tbDimEquipe.stRegistroValido).from(tbDimEquipe).where(tbDimEquipe.nuIne.eq(ine)).fetchOne();
		// Until normalization the new row is pending: no name and no validity.
		assertNull(pendente.get(tbDimEquipe.noEquipe));
		assertNull(pendente.get(tbDimEquipe.stRegistroValido));

		normalizar();

		Tuple equipe = sqlContext.newQuery().select(tbDimEquipe.noEquipe, tbDimEquipe.stRegistroValido, tbDimEquipe.dsFiltro)
				.from(tbDimEquipe).where(tbDimEquipe.coSeqDimEquipe.eq(id)).fetchOne();
		// The name comes from team 2, the active row with the higher key, not from inactive team 3
		// nor from team 1.
		assertEquals("Equipe Azul Nova", equipe.get(tbDimEquipe.noEquipe));
		assertEquals(DimensaoEstadoRegistroEnum.VALIDO, equipe.get(tbDimEquipe.stRegistroValido));
		// Filter text is the INE plus the lower-case name.
		assertEquals(ine + " equipe azul nova", equipe.get(tbDimEquipe.dsFiltro));
	}

	@Test
	void codigoEmBrancoDaALinhaNaoInformado() throws Exception {
		ReportEtlContext ctx = factory.createWithCache();
		// Blank, empty and null codes all resolve to the not-informed id instead of creating a row
		// per call.
		assertEquals(ETLConstants.ID_DIM_NAO_INFORMADO, cboService.lookupOrInsert(ctx, " "));
		assertEquals(ETLConstants.ID_DIM_NAO_INFORMADO, profissionalService.lookupOrInsert(ctx, ""));
		assertEquals(ETLConstants.ID_DIM_NAO_INFORMADO, profissionalService.lookupOrInsert(ctx, null));
		assertEquals(ETLConstants.ID_DIM_NAO_INFORMADO, etniaService.lookup(ctx, (Long) null));
		// Age group with a null second argument also falls to the not-informed id.
		assertEquals(ETLConstants.ID_DIM_NAO_INFORMADO, faixaEtariaService.lookup(ctx, new java.util.Date(), null));
		// A null date maps to the "no date" row 30001231, not to the not-informed id.
		assertEquals(30001231L, tempoService.lookup(ctx, (Long) null));
		// One row per table after these calls: the blanks did not add a row each.
		assertEquals(1, sqlContext.newQuery().from(tbDimProfissional).fetchCount());
		assertEquals(1, sqlContext.newQuery().from(tbDimCbo).fetchCount());

		// blanks among the CNS of a professional's history are skipped
		Long id = profissionalService.lookupOrInsert(ctx, "700000000000001");
		// Three inputs, one id: the blank and the null entries are dropped rather than mapped to
		// not-informed.
		assertEquals(Arrays.asList(id), profissionalService.lookup(Arrays.asList(" ", "700000000000001", null)));
	}

	@Test
	void codigoComEspacosEGravadoComoABuscaOProcura() throws Exception {
		ReportEtlContext ctx = factory.createWithCache();
		// Codes are trimmed before lookup and storage: " A00 " and "A00" resolve to the same row.
		Long cid = cidService.lookupOrInsert(ctx, " A00 ");
		assertEquals(cid, cidService.lookupOrInsert(ctx, "A00"));
		Long equipe = equipeService.lookupOrInsert(ctx, "0000123456 ");
		assertEquals(equipe, equipeService.lookupOrInsert(ctx, " 0000123456"));
		// The stored INE has no surrounding spaces, so a later exact-match lookup still finds it.
		assertEquals("0000123456", sqlContext.newQuery().select(tbDimEquipe.nuIne).from(tbDimEquipe).where(tbDimEquipe.coSeqDimEquipe.eq(equipe)).fetchOne());

		Long cidadao = cidadaoGrupoService.lookup(ctx, "700000000000003 ");
		// The citizen rows are batched: flush writes them, and clearing the cache makes the next
		// lookup read the table.
		ctx.flush();
		cache.clear();
		assertEquals(cidadao, cidadaoGrupoService.lookup(factory.createWithCache(), "700000000000003"));
		// The padded and the trimmed CNS led to a single citizen fact row.
		assertEquals(1, sqlContext.newQuery().from(tbFatCidadaoPec).fetchCount());
	}

	@Test
	void procedimentosAbDeUmMesmoSigtapNaoParamANormalizacao() throws Exception {
		// One SIGTAP procedure and two AB procedures that both reference it.
		sqlContext.insert(tbProced).set(tbProced.coSeqProced, 1L).set(tbProced.coProced, "0999999999").set(tbProced.noProced, "Sigtap").execute();
		sqlContext.insert(tbProced).set(tbProced.coSeqProced, 2L).set(tbProced.coProced, "ABPG901").set(tbProced.coProcedRefSigtap, 1L).execute();
		sqlContext.insert(tbProced).set(tbProced.coSeqProced, 3L).set(tbProced.coProced, "ABPG902").set(tbProced.coProcedRefSigtap, 1L).execute();
		// Only the SIGTAP code gets a dimension row; normalization has to resolve its AB
		// reference.
		Long sigtap = procedimentosService.lookupOrInsert(factory.createWithCache(), "0999999999");

		normalizar();

		Long referencia = sqlContext.newQuery().select(QTbDimProcedimento.tbDimProcedimento.coSeqDimProcedRefAb).from(QTbDimProcedimento.tbDimProcedimento)
				.where(QTbDimProcedimento.tbDimProcedimento.coSeqDimProcedimento.eq(sigtap)).fetchOne();
		// With two candidates either AB code is accepted: the test only requires that
		// normalization finishes and picks one of them.
		assertTrue(List.of("ABPG901", "ABPG902").contains(sqlContext.newQuery().select(QTbDimProcedimento.tbDimProcedimento.coProced)
				.from(QTbDimProcedimento.tbDimProcedimento).where(QTbDimProcedimento.tbDimProcedimento.coSeqDimProcedimento.eq(referencia)).fetchOne()));
	}

	@Test
	void loadPageDeDimensaoDinamicaEEstatica() throws Exception {
		sqlContext.insert(tbCbo).set(tbCbo.coCbo2002, "225125").set(tbCbo.noCbo, "Médico clínico").execute();
		sqlContext.insert(tbCbo).set(tbCbo.coCbo2002, "223505").set(tbCbo.noCbo, "Enfermeiro").execute();
		ReportEtlContext ctx = factory.createWithCache();
		// Looking up the codes creates pending rows that normalizar() then fills from the source
		// occupations.
		Long medico = cboService.lookupOrInsert(ctx, "225125");
		Long enfermeiro = cboService.lookupOrInsert(ctx, "223505");
		// Form 55 has no source entry, yet its row is still listed by the paged search below.
		Long forma = formaFarmaceuticaService.lookupOrInsert(ctx, "55");
		normalizar();

		// loadPage takes a text filter, page index, page size and an optional list of codes;
		// "Médico" matches only the doctor.
		assertEquals(Arrays.asList(medico), ids(cboService.loadPage("Médico", 0, 10, null).items));
		// Without a filter every row is listed, and the expected order puts the not-informed row
		// last.
		assertEquals(Arrays.asList(enfermeiro, medico, ETLConstants.ID_DIM_NAO_INFORMADO), ids(cboService.loadPage(null, 0, 10, null).items));
		// An empty filter does not narrow the result; the code list keeps 223505 and the "-" row.
		assertEquals(Arrays.asList(enfermeiro, ETLConstants.ID_DIM_NAO_INFORMADO), ids(cboService.loadPage("", 0, 10, Arrays.asList("223505", "-")).items));
		// Page 1 with size 1 is the second item of the unfiltered order, the doctor.
		assertEquals(Arrays.asList(medico), ids(cboService.loadPage(null, 1, 1, null).items));
		// This loadPage overload, taking a search selector, is reached through the implementation
		// class.
		assertEquals(Arrays.asList(forma, ETLConstants.ID_DIM_NAO_INFORMADO),
				ids(((DimensaoFormaFarmaceuticaServiceImpl) formaFarmaceuticaService).loadPage(new DimensaoCiapSearchDTOSeletor(), 0, 10).items));

		// Ethnicities are a static dimension, so their rows are inserted directly with fixed keys
		// and identifiers.
		sqlContext.insert(tbDimEtnia).set(tbDimEtnia.coSeqDimEtnia, 101L).set(tbDimEtnia.nuIdentificador, "1").set(tbDimEtnia.dsEtnia, "Etnia A").execute();
		sqlContext.insert(tbDimEtnia).set(tbDimEtnia.coSeqDimEtnia, 102L).set(tbDimEtnia.nuIdentificador, "2").set(tbDimEtnia.dsEtnia, "Etnia B").execute();
		List<DimensaoSearchDto> etnias = etniaService.loadPage(null, 0, 10, Arrays.asList("2")).items;
		assertEquals(1, etnias.size());
		assertEquals("Etnia B", etnias.get(0).getDescricao());
		assertEquals("2", etnias.get(0).getNuIdentificador());
		assertEquals(Arrays.asList(0L, 101L, 102L), ids(etniaService.loadPage(null, 0, 10, null).items));
		// Lookup goes by identifier: 2 finds key 102, while identifier 3, absent, gives null
		// rather than the not-informed id.
		assertEquals(102L, etniaService.lookup(ctx, 2L));
		assertNull(etniaService.lookup(ctx, 3L));
	}

	/**
	 * Keeps only the ids, so assertions compare membership and order.
	 */
	private static List<Long> ids(List<DimensaoSearchDto> items) {
		return items.stream().map(DimensaoSearchDto::getId).collect(Collectors.toList());
	}

	@Test
	void normalizeTerminaComCodigosSemCatalogo() throws Exception {
		// A medicine with a CATMAT code but no pharmaceutical form.
		sqlContext.insert(tbMedicamento).set(tbMedicamento.coSeqMedicamento, 1L).set(tbMedicamento.noPrincipioAtivo, "Dipirona").execute();
		sqlContext.insert(tbMedicamentoCatmat).set(tbMedicamentoCatmat.coMedicamentoCatmat, 1L).set(tbMedicamentoCatmat.coMedicamento, 1L)
				.set(tbMedicamentoCatmat.coCatmat, "BR0001").execute();
		ReportEtlContext ctx = factory.createWithCache();
		// Traditional community 77 and form 55 have no source entries.
		Long povo = povoService.lookupOrInsert(ctx, 77L);
		Long forma = formaFarmaceuticaService.lookupOrInsert(ctx, "55");
		Long catmat = catMatService.lookupOrInsert(ctx, "BR0001");

		normalizar();
		// Reset between two normalizations: the second run must also finish over rows that were
		// already normalized once.
		reset.process(channel);
		normalizar();

		// Even without a source entry, the community row gets a description after normalization.
		assertNotNull(sqlContext.newQuery().select(tbDimPovoComunidadTrad.dsPovoComunidadeTradicional).from(tbDimPovoComunidadTrad)
				.where(tbDimPovoComunidadTrad.coSeqDimPovoComunidadTrad.eq(povo)).fetchOne());
		// After reset the same code still resolves to the existing form row, not to a new one.
		assertEquals(forma, formaFarmaceuticaService.lookupOrInsert(factory.createWithCache(), "55"));
		assertEquals(DimensaoEstadoRegistroEnum.INVALIDO, sqlContext.newQuery().select(tbDimFormaFarmaceutica.stRegistroValido)
				.from(tbDimFormaFarmaceutica).where(tbDimFormaFarmaceutica.coSeqDimFormaFarmaceutica.eq(forma)).fetchOne());
		// a medicine without pharmaceutical form points to the "-" form
		assertEquals(ETLConstants.ID_DIM_NAO_INFORMADO, sqlContext.newQuery().select(tbDimCatmat.coDimFormaFarmaceutica).from(tbDimCatmat)
				.where(tbDimCatmat.coSeqDimCatmat.eq(catmat)).fetchOne());
	}

	@Test
	void cidadaoNovoGanhaUmaLinhaPorIdentificadorEEAchadoPorQualquerUm() throws Exception {
		ReportEtlContext ctx = factory.createWithCache();
		// Creates one citizen fact row reachable by CNS and by CPF.
		Long id = cidadaoGrupoService.lookupByCnsCpf(ctx, "700000000000002", "12345678901");
		// known through the shared cache while its rows are still batched
		assertEquals(id, cidadaoGrupoService.lookupByCnsCpf(ctx, "0              ", "12345678901"));
		ctx.flush();

		// One group row per identifier, both pointing to the same fact row.
		assertEquals(Arrays.asList("12345678901", "700000000000002"), sqlContext.newQuery().select(tbDimCidadaoPecGrupo.coIdentificacao)
				.from(tbDimCidadaoPecGrupo).where(tbDimCidadaoPecGrupo.coFatCidadaoPec.eq(id)).orderBy(tbDimCidadaoPecGrupo.coIdentificacao.asc()).fetch());
		// stLookupEtl is set to 1 on the created citizen row.
		assertEquals(1, sqlContext.newQuery().select(tbFatCidadaoPec.stLookupEtl).from(tbFatCidadaoPec).where(tbFatCidadaoPec.coSeqFatCidadaoPec.eq(id)).fetchOne());
		cache.clear();
		// With the cache cleared, the CNS alone still finds the citizen in the table.
		assertEquals(id, cidadaoGrupoService.lookup(factory.createWithCache(), "700000000000002"));
	}
}
