/*
 * Integration tests that seed a database with citizens, clinical facts and dimension rows, run the
 * full mart flow once or twice, and then read the mart rows back to check the derived dates,
 * counts and flags. Before each test, limpar empties every mart and fact table the flow touches
 * and reseeds a few fixed dimension rows. The helper methods then insert facts whose keys come
 * from one shared counter. executarMarts builds the flow and runs it, and linha fetches the
 * selected columns of one citizen's mart row. Every fact has to be inserted before executarMarts
 * is called, because the flow reads only what is already in the tables. The last test runs the
 * flow twice to check how rows are marked, cleared and reloaded.
 */
package br.gov.alnovex.report.business.impl.etl.stages.mart;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbBolsaFamiliaBeneficiario.tbBolsaFamiliaBeneficiario;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbBolsaFamiliaImportacao.tbBolsaFamiliaImportacao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCbo.tbDimCbo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimDoseImunobiologico.tbDimDoseImunobiologico;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimImunobiologico.tbDimImunobiologico;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimProcedimento.tbDimProcedimento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTempo.tbDimTempo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEtlAuxiliarNumber.tbEtlAuxiliarNumber;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndExames.tbFatAtdIndExames;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndProcedimentos.tbFatAtdIndProcedimentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoProced.tbFatAtendOdontoProced;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoIndividual.tbFatAtendimentoIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoOdonto.tbFatAtendimentoOdonto;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadaoPec.tbFatCidadaoPec;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatIvcf.tbFatIvcf;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProblemaCondicao.tbFatProblemaCondicao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedAtend.tbFatProcedAtend;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacao.tbFatVacinacao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacaoVacina.tbFatVacinacaoVacina;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVisitaDomiciliar.tbFatVisitaDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMedicaoAlturaUterina.tbMedicaoAlturaUterina;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtCondicoesSaude.tbMrtCondicoesSaude;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtDesenvInfantil.tbMrtDesenvInfantil;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtDiabetes.tbMrtDiabetes;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtGestantePuerpera.tbMrtGestantePuerpera;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtHipertensao.tbMrtHipertensao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtIdoso.tbMrtIdoso;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtSaudeBucal.tbMrtSaudeBucal;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtSaudeMulher.tbMrtSaudeMulher;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtVacina.tbMrtVacina;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbOdsCidadaosVinculados.tbOdsCidadaosVinculados;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbPreNatal.tbPreNatal;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbReportEtlConfigs.tbReportEtlConfigs;
import static br.ufsc.bridge.pec.backend.common.util.DateUtils.parseLocalDateToIdDimTempo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.gov.alnovex.report.business.impl.etl.core.FlowBuilder;
import br.gov.alnovex.report.business.impl.etl.core.FlowExecutor;
import br.gov.alnovex.report.business.impl.etl.stages.mart.diabetes.ExtractMartDiabetesService;
import br.gov.alnovex.report.business.impl.etl.stages.mart.gestantepuerpera.ExtractMartGestantePuerperaService;
import br.gov.alnovex.report.business.impl.etl.stages.mart.hipertensao.ExtractMartHipertensaoService;
import br.gov.alnovex.report.business.impl.etl.stages.mart.idoso.ExtractMartIdosoService;
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.UltimoFatoIvcfQuery;
import br.gov.alnovex.report.common.api.processamento.FlowMonitoring;
import br.gov.bradebex.esus.cds.common.api.enums.common.ProcedimentoDbEnum;
import br.gov.bradebex.esus.model.res.prenatal.FonteIdadeGestacionalEnum;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.esus.app.Application;
import br.ufsc.bridge.pec.model.enums.Sexo;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.RelationalPath;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * The mart steps of the ETL ("Consolidados por cadastro de cidadão"), run as a flow over facts of
 * linked citizens written here, with the good-practice columns on.
 */
@SpringBootTest(classes = Application.class, properties = "report.flags.BOAS_PRATICAS_ACOMP_PESSOAS=true")
@ActiveProfiles("test")
class MartCondicoesSaudeEtlTest {

	/**
	 * HOJE is taken once, when the class loads, and every test date is an offset from it. The
	 * 36-month, 12-month and pregnancy-week windows in the assertions are all relative to this
	 * value.
	 */
	private static final LocalDate HOJE = LocalDate.now();
	/**
	 * The CBO keys and the procedure keys below reuse the values 9101 to 9104. They do not collide
	 * because they are keys in two different dimension tables, tbDimCbo and tbDimProcedimento.
	 */
	private static final long CBO_MEDICO = 9101L;
	private static final long CBO_ENFERMEIRO = 9102L;
	private static final long CBO_ACS = 9103L;
	private static final long CBO_DENTISTA = 9104L;
	/**
	 * Procedure dimension keys. limpar pairs each one with the procedure code that the mart
	 * services look up, and the tests put these keys on exam, procedure and dental facts.
	 */
	private static final long HEMOGLOBINA = 9101L;
	private static final long HIV = 9102L;
	private static final long EXODONTIA = 9103L;
	private static final long ESCOVACAO = 9104L;

	/**
	 * sqlContext seeds and reads the tables directly. flowExecutor runs the flow that
	 * executarMarts builds. ultimoFatoIvcfQuery is used only to check which IVCF fact is handed on
	 * for a citizen.
	 */
	@Autowired private SQLContext sqlContext;
	@Autowired private FlowExecutor flowExecutor;
	@Autowired private UltimoFatoIvcfQuery ultimoFatoIvcfQuery;

	/**
	 * Source of unique primary keys for rows that the tests do not key by hand. Under JUnit's
	 * default per-method lifecycle each test gets a new instance, so the counter restarts at 1.
	 * The first key handed out is 2, because incrementAndGet increments before returning.
	 */
	private final AtomicLong ids = new AtomicLong(1);

	@BeforeEach
	void limpar() {
		// Every mart, fact, link, queue and Bolsa Família table is emptied, so rows left by an
		// earlier test or an earlier run cannot change the counts asserted here.
		for (RelationalPath<?> tabela : List.<RelationalPath<?>>of(tbMrtCondicoesSaude, tbMrtDiabetes, tbMrtHipertensao, tbMrtIdoso,
				tbMrtDesenvInfantil, tbMrtSaudeBucal, tbMrtSaudeMulher, tbMrtGestantePuerpera, tbMrtVacina, tbOdsCidadaosVinculados,
				tbFatCidadaoPec, tbEtlAuxiliarNumber, tbFatProblemaCondicao, tbFatAtendimentoIndividual, tbFatAtdIndExames,
				tbFatAtdIndProcedimentos, tbFatAtendimentoOdonto, tbFatAtendOdontoProced, tbFatProcedAtend, tbFatVisitaDomiciliar, tbFatIvcf, tbFatVacinacao, tbFatVacinacaoVacina, tbPreNatal,
				tbMedicaoAlturaUterina, tbBolsaFamiliaImportacao, tbBolsaFamiliaBeneficiario)) {
			// The delete has no where clause, so it removes every row of the table, not only rows
			// created by this class.
			sqlContext.delete(tabela).execute();
		}
		// Only this configuration key is removed. The last test expects the flow to write the end
		// of the latest import into it, and a value left from another run would hide whether that
		// write happened.
		sqlContext.delete(tbReportEtlConfigs).where(tbReportEtlConfigs.noChave.eq("BOLSA_FAMILIA_ETL_ULTIMA_IMPORTACAO_MS")).execute();
		// The fixed dimension keys are deleted before they are inserted again, so repeated runs
		// against the same database do not fail on duplicate keys.
		sqlContext.delete(tbDimCbo).where(tbDimCbo.coSeqDimCbo.in(CBO_MEDICO, CBO_ENFERMEIRO, CBO_ACS, CBO_DENTISTA)).execute();
		// Each CBO key is tied to an occupation code. The same pairs are passed as cbo and nuCbo
		// to problema, and the mart services classify the professional from these codes.
		sqlContext.insert(tbDimCbo).set(tbDimCbo.coSeqDimCbo, CBO_MEDICO).set(tbDimCbo.nuCbo, "225142").execute();
		sqlContext.insert(tbDimCbo).set(tbDimCbo.coSeqDimCbo, CBO_ENFERMEIRO).set(tbDimCbo.nuCbo, "223505").execute();
		sqlContext.insert(tbDimCbo).set(tbDimCbo.coSeqDimCbo, CBO_ACS).set(tbDimCbo.nuCbo, "515105").execute();
		sqlContext.insert(tbDimCbo).set(tbDimCbo.coSeqDimCbo, CBO_DENTISTA).set(tbDimCbo.nuCbo, "223208").execute();
		sqlContext.delete(tbDimProcedimento).where(tbDimProcedimento.coSeqDimProcedimento.in(HEMOGLOBINA, HIV, EXODONTIA, ESCOVACAO)).execute();
		// The glycated haemoglobin procedure takes its code from ProcedimentoDbEnum, so it always
		// matches the code the production enum defines. The other three procedures use literal
		// codes.
		sqlContext.insert(tbDimProcedimento).set(tbDimProcedimento.coSeqDimProcedimento, HEMOGLOBINA)
				.set(tbDimProcedimento.coProced, ProcedimentoDbEnum.HEMOGLOBINA_GLICADA.getCodigoMS()).execute();
		sqlContext.insert(tbDimProcedimento).set(tbDimProcedimento.coSeqDimProcedimento, HIV).set(tbDimProcedimento.coProced, "0214010040").execute();
		sqlContext.insert(tbDimProcedimento).set(tbDimProcedimento.coSeqDimProcedimento, EXODONTIA).set(tbDimProcedimento.coProced, "0414020138").execute();
		sqlContext.insert(tbDimProcedimento).set(tbDimProcedimento.coSeqDimProcedimento, ESCOVACAO).set(tbDimProcedimento.coProced, "0101020058").execute();
	}

	/**
	 * The steps run in the order they are chained. Marking for reprocessing runs first (by lookup
	 * flag, Bolsa Família import, unlinked citizens and expired rows). Clearing of old mart data
	 * comes next, then the base load, then the nested group of specific marts, and last the
	 * marking of processed rows. The last test depends on this order: rows marked in the first
	 * steps are the ones cleared and rebuilt, and after the final step no base row keeps
	 * stLookupEtl equal to 1.
	 */
	private void executarMarts() throws Exception {
		flowExecutor.executeFlow(new FlowMonitoring(), FlowBuilder.create("Consolidados por cadastro de cidadão")
				.process("Marcação para reprocessamento (marts)", MarcarMartReprocessarLookup.class)
				.process("Marcação para reprocessamento (Bolsa Família)", MarcarMartReprocessarBolsaFamilia.class)
				.process("Marcação para reprocessamento (cidadãos desvinculados)", MarcarMartReprocessarDesvinculados.class)
				.step(MarcarMartReprocessarExpirados.createStep("Marcação para reprocessamento (registros expirados)"))
				.step(ClearMartProcessamentoService.createStep("Limpeza dos dados antigos dos marts"))
				.process("Carga base", ExtractMartCondicoesSaudeService.class)
				.step(FlowBuilder.create("Cargas específicas")
						.process("Vacinação", ExtractMartVacinaService.class)
						.process("Diabetes", ExtractMartDiabetesService.class)
						.process("Hipertensão", ExtractMartHipertensaoService.class)
						.process("Pessoa idosa", ExtractMartIdosoService.class)
						.process("Desenvolvimento infantil", ExtractMartDesenvolvimentoInfantilService.class)
						.process("Saúde bucal", ExtractMartSaudeBucalService.class)
						.process("Saúde da mulher", ExtractMartSaudeMulherService.class)
						.process("Gestante/Puérpera", ExtractMartGestantePuerperaService.class)
						.build())
				.process("Marcação dos registros processados (marts)", MarcarMartCondicoesSaudeProcessado.class)
				.build());
	}

	/** A linked citizen: its current fact row (key = coFatCidadaoPec) and its link (co_cidadao = key + 1000). */
	private long cidadao(long coFatCidadaoPec, LocalDate nascimento, Sexo sexo) {
		// stLookupEtl starts at 0, so the citizen is not marked. The last test sets it to 1 to
		// force a reload. The co_cidadao offset of 1000 must match the link row written next, and
		// the test's own queue and beneficiary rows use the same offset.
		sqlContext.insert(tbFatCidadaoPec).set(tbFatCidadaoPec.coSeqFatCidadaoPec, coFatCidadaoPec)
				.set(tbFatCidadaoPec.coCidadao, coFatCidadaoPec + 1000).set(tbFatCidadaoPec.stLookupEtl, 0).execute();
		// The link row gives the flow the birth date and sex, which is where the mart reads age
		// and sex for the idoso, desenvolvimento infantil and gestante groups. noSexoCidadao
		// stores the enum constant's name.
		sqlContext.insert(tbOdsCidadaosVinculados).set(tbOdsCidadaosVinculados.coSeqOdsCidadaosVinculados, ids.incrementAndGet())
				.set(tbOdsCidadaosVinculados.coCidadao, coFatCidadaoPec + 1000)
				.set(tbOdsCidadaosVinculados.dtNascimentoCidadao, Date.valueOf(nascimento))
				.set(tbOdsCidadaosVinculados.noSexoCidadao, sexo.name()).execute();
		// The fact key is returned unchanged. The tests use it as the coFatCidadaoPec of every
		// fact and as the lookup key in each mart.
		return coFatCidadaoPec;
	}

	/** An individual-care evaluation of the problem (active, created locally), by the professional of the CBO. */
	private void problema(long cidadao, String ciap, LocalDate data, long cbo, String nuCbo) {
		// The same id is used as the row key, coFatAtendimento and coSequencialEvolucao, so each
		// call looks like a separate care with its own evaluation.
		long id = ids.incrementAndGet();
		// The problem UUID is built only from the citizen and the CIAP code. Repeated calls with
		// the same code therefore record several evaluations of one problem. That is why two T90
		// calls count as two diabetes consultations but only one active problem.
		sqlContext.insert(tbFatProblemaCondicao).set(tbFatProblemaCondicao.coSeqFatProblemaCondicao, id)
				.set(tbFatProblemaCondicao.coFatCidadaoPec, cidadao).set(tbFatProblemaCondicao.coTipoFonte, 1)
				.set(tbFatProblemaCondicao.coDimTempo, parseLocalDateToIdDimTempo(data)).set(tbFatProblemaCondicao.coFatAtendimento, id)
				.set(tbFatProblemaCondicao.coDimCbo1, cbo).set(tbFatProblemaCondicao.nuCbo, nuCbo).set(tbFatProblemaCondicao.nuCiap, ciap)
				.set(tbFatProblemaCondicao.nuUuidProblema, "problema-" + cidadao + "-" + ciap).set(tbFatProblemaCondicao.coSequencialEvolucao, id)
				.set(tbFatProblemaCondicao.nuIdentificadorSituacao, "1").set(tbFatProblemaCondicao.nuIdentificadorOrigem, "1").execute();
	}

	/**
	 * The caller picks which follow-up flag column is set to 1, so the same visit helper serves
	 * the diabetes and hypertension counts. pressao may be null when the visit has no blood
	 * pressure reading.
	 */
	private void visita(long cidadao, LocalDate data, Path<Integer> acompanhamento, String pressao) {
		sqlContext.insert(tbFatVisitaDomiciliar).set(tbFatVisitaDomiciliar.coSeqFatVisitaDomiciliar, ids.incrementAndGet())
				.set(tbFatVisitaDomiciliar.coFatCidadaoPec, cidadao).set(tbFatVisitaDomiciliar.coDimCbo, CBO_ACS)
				.set(tbFatVisitaDomiciliar.coDimTempo, parseLocalDateToIdDimTempo(data)).set(tbFatVisitaDomiciliar.nuMedicaoPressaoArterial, pressao)
				.set(acompanhamento, 1).execute();
	}

	/** An individual care by a doctor, with weight, height and blood pressure when given. */
	private void atendimentoIndividual(long cidadao, LocalDate data, String uuid, Double peso, Double altura, Short sistolica, Short diastolica) {
		// Every care here is by CBO_MEDICO, which is why the base mart takes dtUltimoAtendMedico
		// from it. The end timestamp is midnight of the given date, so it matches a date-only
		// assertion on the same day. Null weight, height or pressure values are stored as null.
		sqlContext.insert(tbFatAtendimentoIndividual).set(tbFatAtendimentoIndividual.coSeqFatAtdInd, ids.incrementAndGet())
				.set(tbFatAtendimentoIndividual.coFatCidadaoPec, cidadao).set(tbFatAtendimentoIndividual.coDimCbo1, CBO_MEDICO)
				.set(tbFatAtendimentoIndividual.coDimTempo, parseLocalDateToIdDimTempo(data)).set(tbFatAtendimentoIndividual.nuUuidFicha, uuid)
				.set(tbFatAtendimentoIndividual.nuPeso, peso).set(tbFatAtendimentoIndividual.nuAltura, altura)
				.set(tbFatAtendimentoIndividual.nuPressaoSistolica, sistolica).set(tbFatAtendimentoIndividual.nuPressaoDiastolica, diastolica)
				.set(tbFatAtendimentoIndividual.dtFinalAtendimento, Timestamp.valueOf(data.atStartOfDay())).execute();
	}

	/** The columns of the citizen's row in the mart of the key column. */
	private Tuple linha(NumberPath<Long> coFatCidadaoPec, long cidadao, Expression<?>... colunas) {
		// The table is taken from the key path's parent, so a single helper can read any mart. It
		// works only with a path that belongs to a generated table. fetchOne returns null when the
		// citizen has no row, and the caller's get then fails with a null pointer.
		return sqlContext.newQuery().select(colunas).from((RelationalPath<?>) coFatCidadaoPec.getMetadata().getParent())
				.where(coFatCidadaoPec.eq(cidadao)).fetchOne();
	}

	@Test
	void diabeticoTemHemoglobinaConsultasEVisitaNoMart() throws Exception {
		// 55 years old, male. The two T90 evaluations, one by a doctor and one by a nurse, are 10
		// and 2 months old. The diabetes visit is 20 months old, which is older than both but
		// still inside 36 months.
		long cidadao = cidadao(1L, HOJE.minusYears(55), Sexo.MASCULINO);
		LocalDate consulta1 = HOJE.minusMonths(10);
		LocalDate consulta2 = HOJE.minusMonths(2);
		LocalDate visita = HOJE.minusMonths(20);
		problema(cidadao, "T90", consulta1, CBO_MEDICO, "225142");
		problema(cidadao, "T90", consulta2, CBO_ENFERMEIRO, "223505");
		visita(cidadao, visita, tbFatVisitaDomiciliar.stAcompPessoaDiabetes, null);
		// The weight and height on the latest care flow into the base mart as text with three
		// decimals, 80.5 becoming "80.500". The same date becomes dtUltimaMedicaoPesoAltura in the
		// diabetes mart.
		atendimentoIndividual(cidadao, consulta2, "fai-1", 80.5, 170.0, null, null);
		// The exam is requested at the first consultation and has its result at the second. The
		// test checks that the mart keeps the two dates apart, with request as consulta1 and
		// result as consulta2.
		sqlContext.insert(tbFatAtdIndExames).set(tbFatAtdIndExames.coSeqFatAtdIndExames, ids.incrementAndGet())
				.set(tbFatAtdIndExames.coFatCidadaoPec, cidadao).set(tbFatAtdIndExames.coDimProcedimento, HEMOGLOBINA)
				.set(tbFatAtdIndExames.coDimTempo, parseLocalDateToIdDimTempo(consulta2)).set(tbFatAtdIndExames.dtSolicitacao, Date.valueOf(consulta1))
				.set(tbFatAtdIndExames.dtResultado, Date.valueOf(consulta2)).set(tbFatAtdIndExames.nuResultadoValor, 7.4).execute();

		executarMarts();

		Tuple base = linha(tbMrtCondicoesSaude.coFatCidadaoPec, cidadao, tbMrtCondicoesSaude.stDiabetes, tbMrtCondicoesSaude.stLookupEtl,
				tbMrtCondicoesSaude.dtUltimoAtendMedico, tbMrtCondicoesSaude.nuUltimoPeso, tbMrtCondicoesSaude.nuUltimaAltura);
		assertEquals(1, base.get(tbMrtCondicoesSaude.stDiabetes));
		assertEquals(0, base.get(tbMrtCondicoesSaude.stLookupEtl));
		assertEquals(Date.valueOf(consulta2), base.get(tbMrtCondicoesSaude.dtUltimoAtendMedico));
		assertEquals("80.500", base.get(tbMrtCondicoesSaude.nuUltimoPeso));
		assertEquals("170.000", base.get(tbMrtCondicoesSaude.nuUltimaAltura));

		Tuple diabetes = linha(tbMrtDiabetes.coFatCidadaoPec, cidadao, tbMrtDiabetes.vlHemoglobinaGlicada, tbMrtDiabetes.dtExameHemoglobinaGlicada,
				tbMrtDiabetes.dtSolicitacaoHemoglobinGlcd, tbMrtDiabetes.stProblemaAtivo, tbMrtDiabetes.dtUltimaConsultaDiabetes,
				tbMrtDiabetes.nuConsultasDiabetes36Meses, tbMrtDiabetes.dtUltimaVisitaDomDiabetes, tbMrtDiabetes.nuVisitasDomDiabetes36Mss,
				tbMrtDiabetes.dtUltimaMedicaoPesoAltura, tbMrtDiabetes.dtProximaExpiracao);
		assertEquals(7.4, diabetes.get(tbMrtDiabetes.vlHemoglobinaGlicada));
		assertEquals(Date.valueOf(consulta2), diabetes.get(tbMrtDiabetes.dtExameHemoglobinaGlicada));
		assertEquals(Date.valueOf(consulta1), diabetes.get(tbMrtDiabetes.dtSolicitacaoHemoglobinGlcd));
		assertEquals(1, diabetes.get(tbMrtDiabetes.stProblemaAtivo));
		assertEquals(Date.valueOf(consulta2), diabetes.get(tbMrtDiabetes.dtUltimaConsultaDiabetes));
		// Both evaluations fall inside 36 months, so the count is 2. The latest, consulta2,
		// becomes the last consultation.
		assertEquals(2, diabetes.get(tbMrtDiabetes.nuConsultasDiabetes36Meses));
		assertEquals(Date.valueOf(visita), diabetes.get(tbMrtDiabetes.dtUltimaVisitaDomDiabetes));
		assertEquals(1, diabetes.get(tbMrtDiabetes.nuVisitasDomDiabetes36Mss));
		assertEquals(Date.valueOf(consulta2), diabetes.get(tbMrtDiabetes.dtUltimaMedicaoPesoAltura));
		// the oldest event in the 36 months (the visit) expires first
		assertEquals(Date.valueOf(visita.plusMonths(36).plusDays(1)), diabetes.get(tbMrtDiabetes.dtProximaExpiracao));
	}

	@Test
	void hipertensoTemAsMedicoesDePressaoDe36MesesSemRepetirAFicha() throws Exception {
		// 50 years old. The K86 problem is evaluated 5 months ago, and that evaluation becomes the
		// only hypertension consultation.
		long cidadao = cidadao(2L, HOJE.minusYears(50), Sexo.MASCULINO);
		LocalDate consulta = HOJE.minusMonths(5);
		problema(cidadao, "K86", consulta, CBO_ENFERMEIRO, "223505");
		// Pressure on the care of UUID fai-2 counts once. The care 40 months ago is outside the
		// 36-month window and is not counted.
		atendimentoIndividual(cidadao, consulta, "fai-2", null, null, (short) 140, (short) 90);
		atendimentoIndividual(cidadao, HOJE.minusMonths(40), "fai-antiga", null, null, (short) 150, (short) 95);
		// the procedures ficha of the same care is not counted again; another one is
		procedimentos(cidadao, consulta, "fai-2", (short) 140, (short) 90);
		// Of the five readings, three are counted: fai-2 at 5 months, the procedures ficha fp-2 at
		// 3 months and the visit at 1 month. The duplicate fai-2 procedures ficha and the 40-month
		// care are not.
		procedimentos(cidadao, HOJE.minusMonths(3), "fp-2", (short) 135, (short) 88);
		// The visit reading is the newest, so the base mart takes "130/85" and its date as the
		// last blood pressure. Readings with systolic and diastolic parts set separately do not
		// replace it.
		visita(cidadao, HOJE.minusMonths(1), tbFatVisitaDomiciliar.stAcompPessoaHipertensao, "130/85");

		executarMarts();

		Tuple hipertensao = linha(tbMrtHipertensao.coFatCidadaoPec, cidadao, tbMrtHipertensao.stProblemaAtivo, tbMrtHipertensao.nuMedicoesPa36Meses,
				tbMrtHipertensao.nuConsultasHipert36Meses, tbMrtHipertensao.dtUltimaConsultaHipertensao,
				tbMrtHipertensao.nuVisitasDomHipert36Meses, tbMrtHipertensao.dtProximaExpiracao);
		assertEquals(1, hipertensao.get(tbMrtHipertensao.stProblemaAtivo));
		assertEquals(3, hipertensao.get(tbMrtHipertensao.nuMedicoesPa36Meses));
		assertEquals(1, hipertensao.get(tbMrtHipertensao.nuConsultasHipert36Meses));
		assertEquals(Date.valueOf(consulta), hipertensao.get(tbMrtHipertensao.dtUltimaConsultaHipertensao));
		assertEquals(1, hipertensao.get(tbMrtHipertensao.nuVisitasDomHipert36Meses));
		// The oldest counted event is the 5-month consultation. Its 36-month window closes 31
		// months from now, and the expiry is the day after that.
		assertEquals(Date.valueOf(consulta.plusMonths(36).plusDays(1)), hipertensao.get(tbMrtHipertensao.dtProximaExpiracao));
		Tuple base = linha(tbMrtCondicoesSaude.coFatCidadaoPec, cidadao, tbMrtCondicoesSaude.stHipertensao, tbMrtCondicoesSaude.nuUltimaPressaoArterial,
				tbMrtCondicoesSaude.dtUltimaMedicaoPa);
		assertEquals(1, base.get(tbMrtCondicoesSaude.stHipertensao));
		assertEquals("130/85", base.get(tbMrtCondicoesSaude.nuUltimaPressaoArterial));
		assertEquals(Date.valueOf(HOJE.minusMonths(1)), base.get(tbMrtCondicoesSaude.dtUltimaMedicaoPa));
	}

	private void procedimentos(long cidadao, LocalDate data, String uuid, Short sistolica, Short diastolica) {
		// The arguments of a call chain are evaluated left to right, so ids.get() returns the
		// value just produced by incrementAndGet. The procedure link therefore equals the row's
		// own key.
		sqlContext.insert(tbFatProcedAtend).set(tbFatProcedAtend.coSeqFatProcedAtend, ids.incrementAndGet())
				.set(tbFatProcedAtend.coFatProcedimento, ids.get()).set(tbFatProcedAtend.nuAtendimento, 1)
				.set(tbFatProcedAtend.coFatCidadaoPec, cidadao).set(tbFatProcedAtend.coDimCbo, CBO_ENFERMEIRO)
				.set(tbFatProcedAtend.coDimTempo, parseLocalDateToIdDimTempo(data)).set(tbFatProcedAtend.nuUuidFicha, uuid)
				.set(tbFatProcedAtend.nuPressaoSistolica, sistolica).set(tbFatProcedAtend.nuPressaoDiastolica, diastolica).execute();
	}

	@Test
	void idosoTemOUltimoIvcfEAInfluenzaDoUltimoAno() throws Exception {
		// 72 years old, female. Of the two IVCF facts, the one 3 months ago (result 25, mood sign
		// 1) is newer than the one from 2 years ago (result 10), so the mart must keep the later
		// one.
		long cidadao = cidadao(3L, HOJE.minusYears(72), Sexo.FEMININO);
		ivcf(501L, cidadao, HOJE.minusYears(2), 10, 0);
		ivcf(502L, cidadao, HOJE.minusMonths(3), 25, 1);
		// Influenza doses 3 and 14 months ago. Both use the same dimension row because vacina
		// inserts code 33 only once.
		vacina(cidadao, "33", "Influenza", HOJE.minusMonths(3));
		vacina(cidadao, "33", "Influenza", HOJE.minusMonths(14));

		executarMarts();

		Tuple idoso = linha(tbMrtIdoso.coFatCidadaoPec, cidadao, tbMrtIdoso.stIvcf, tbMrtIdoso.nuIvcfResultado, tbMrtIdoso.dtIvcfResultado,
				tbMrtIdoso.stSgHumor, tbMrtIdoso.stSgVisao);
		assertEquals(1, idoso.get(tbMrtIdoso.stIvcf));
		assertEquals(25, idoso.get(tbMrtIdoso.nuIvcfResultado));
		assertEquals(Timestamp.valueOf(HOJE.minusMonths(3).atStartOfDay()), idoso.get(tbMrtIdoso.dtIvcfResultado));
		assertEquals(1, idoso.get(tbMrtIdoso.stSgHumor));
		assertEquals(0, idoso.get(tbMrtIdoso.stSgVisao));
		// the last IVCF handed to the operational report carries its own fact id
		assertEquals(502L, ultimoFatoIvcfQuery.loadUltimoIvcfByFatCidadao(List.of(cidadao)).get(cidadao).coSeqFatIvcf());

		// fetchOne fails if more than one row matches, so this checks that one influenza row is
		// left for the citizen. That row is the dose from 3 months ago, expiring 12 months plus
		// one day after it.
		Tuple influenza = sqlContext.newQuery().select(tbMrtVacina.dtVacinaAplicada, tbMrtVacina.dtProximaExpiracao).from(tbMrtVacina)
				.where(tbMrtVacina.coFatCidadaoPec.eq(cidadao)).fetchOne();
		assertEquals(Date.valueOf(HOJE.minusMonths(3)), influenza.get(tbMrtVacina.dtVacinaAplicada));
		assertEquals(Date.valueOf(HOJE.minusMonths(3).plusMonths(12).plusDays(1)), influenza.get(tbMrtVacina.dtProximaExpiracao));
	}

	/**
	 * The result timestamp is midnight of the date. Only the mood sign takes the given value, and
	 * the vision sign is always 0, so the test can tell the two columns apart.
	 */
	private void ivcf(long id, long cidadao, LocalDate data, int resultado, int sinal) {
		sqlContext.insert(tbFatIvcf).set(tbFatIvcf.coSeqFatIvcf, id).set(tbFatIvcf.coFatCidadaoPec, cidadao)
				.set(tbFatIvcf.coDimTempo, parseLocalDateToIdDimTempo(data)).set(tbFatIvcf.nuResultado, resultado)
				.set(tbFatIvcf.dtResultado, Timestamp.valueOf(data.atStartOfDay())).set(tbFatIvcf.stSgHumor, sinal)
				.set(tbFatIvcf.stSgVisao, 0).execute();
	}

	/** A dose of the immunobiological (dimension rows keyed by its code + 9000), applied on the date. */
	private void vacina(long cidadao, String codigo, String nome, LocalDate aplicacao) {
		// The dimension key is 9000 plus the numeric code, for example "33" gives 9033 and "999"
		// gives 9999. A non-numeric code would throw NumberFormatException.
		long imuno = 9000L + Long.parseLong(codigo);
		long tempo = parseLocalDateToIdDimTempo(aplicacao);
		// The immunobiological row is inserted only if it is missing, so a second dose of the same
		// code reuses it instead of failing on the key.
		if (sqlContext.newQuery().from(tbDimImunobiologico).where(tbDimImunobiologico.coSeqDimImunobiologico.eq(imuno)).fetchCount() == 0) {
			sqlContext.insert(tbDimImunobiologico).set(tbDimImunobiologico.coSeqDimImunobiologico, imuno)
					.set(tbDimImunobiologico.nuIdentificador, codigo).set(tbDimImunobiologico.noImunobiologico, nome)
					.set(tbDimImunobiologico.sgImunobiologico, nome.toUpperCase()).execute();
		}
		// One shared dose row, D1 with order 1, is rewritten on every call. Every dose in these
		// tests is therefore a first dose.
		sqlContext.delete(tbDimDoseImunobiologico).where(tbDimDoseImunobiologico.coSeqDimDoseImunobiologico.eq(9001L)).execute();
		sqlContext.insert(tbDimDoseImunobiologico).set(tbDimDoseImunobiologico.coSeqDimDoseImunobiologico, 9001L)
				.set(tbDimDoseImunobiologico.sgDoseImunobiologico, "D1").set(tbDimDoseImunobiologico.nuOrdem, 1).execute();
		// The time dimension row for the date is deleted before it is inserted, because limpar
		// does not clear tbDimTempo. Two doses on the same day, as with codes 42 and 999 in the
		// child test, would otherwise repeat the key.
		sqlContext.delete(tbDimTempo).where(tbDimTempo.coSeqDimTempo.eq(tempo)).execute();
		sqlContext.insert(tbDimTempo).set(tbDimTempo.coSeqDimTempo, tempo).set(tbDimTempo.dtRegistro, Date.valueOf(aplicacao)).execute();
		// Each dose is a vaccination fact and a vaccine row pointing to it. Both use the same time
		// key, which links the applied date to the dimension row written above.
		long vacinacao = ids.incrementAndGet();
		sqlContext.insert(tbFatVacinacao).set(tbFatVacinacao.coSeqFatVacinacao, vacinacao).set(tbFatVacinacao.coFatCidadaoPec, cidadao)
				.set(tbFatVacinacao.coDimTempo, tempo).execute();
		sqlContext.insert(tbFatVacinacaoVacina).set(tbFatVacinacaoVacina.coSeqFatVacinacaoVacina, ids.incrementAndGet())
				.set(tbFatVacinacaoVacina.coFatVacinacao, vacinacao).set(tbFatVacinacaoVacina.coDimImunobiologico, imuno)
				.set(tbFatVacinacaoVacina.coDimDoseImunobiologico, 9001L).set(tbFatVacinacaoVacina.coDimTempoVacinaAplicada, tempo).execute();
	}

	@Test
	void gestanteTemDumDppEConsultasDoPreNatal() throws Exception {
		// 25 years old, female. The DUM is 100 days ago, so the chronological DPP is 180 days from
		// now (dum plus 280).
		long cidadao = cidadao(4L, HOJE.minusYears(25), Sexo.FEMININO);
		LocalDate dum = HOJE.minusDays(100);
		// The prenatal record is linked by co_cidadao, the fact key plus 1000, not by the fact
		// key. It gives the source of the gestational age, asserted back as "DUM".
		sqlContext.insert(tbPreNatal).set(tbPreNatal.coSeqPreNatal, 41L).set(tbPreNatal.coCidadao, cidadao + 1000)
				.set(tbPreNatal.tpFonteIdadeGestacional, FonteIdadeGestacionalEnum.DUM.name()).execute();
		// A single uterine height measurement on the record, 10 days ago, gives
		// nuMedicoesAlturaUterina 1.
		sqlContext.insert(tbMedicaoAlturaUterina).set(tbMedicaoAlturaUterina.coSeqMedicaoAlturaUterina, 42L)
				.set(tbMedicaoAlturaUterina.coPreNatal, 41L).set(tbMedicaoAlturaUterina.dtMedicao, Date.valueOf(HOJE.minusDays(10))).execute();
		// A nurse's care 70 days ago records the DUM through coDimTempoDum. The flow takes the
		// last DUM and the DPP from this row.
		sqlContext.insert(tbFatAtendimentoIndividual).set(tbFatAtendimentoIndividual.coSeqFatAtdInd, ids.incrementAndGet())
				.set(tbFatAtendimentoIndividual.coFatCidadaoPec, cidadao).set(tbFatAtendimentoIndividual.coDimCbo1, CBO_ENFERMEIRO)
				.set(tbFatAtendimentoIndividual.coDimTempo, parseLocalDateToIdDimTempo(HOJE.minusDays(70)))
				.set(tbFatAtendimentoIndividual.coDimTempoDum, parseLocalDateToIdDimTempo(dum))
				.set(tbFatAtendimentoIndividual.dtFinalAtendimento, Timestamp.valueOf(HOJE.minusDays(70).atStartOfDay())).execute();
		// a consultation before the DUM belongs to no pregnancy; one after the 12th week counts only in the total
		problema(cidadao, "W78", HOJE.minusDays(200), CBO_ENFERMEIRO, "223505");
		// Day 30 of the pregnancy (70 days ago) falls within the first 12 weeks (84 days) and
		// counts in both totals. Day 90 (10 days ago) counts only in the overall total, and day
		// -100 (200 days ago) in neither, which gives 2 and 1.
		problema(cidadao, "W78", HOJE.minusDays(70), CBO_ENFERMEIRO, "223505");
		problema(cidadao, "W78", HOJE.minusDays(10), CBO_MEDICO, "225142");
		// An HIV procedure evaluated on day 30 sets the first-trimester HIV flag to 1. There is no
		// syphilis procedure, so that flag stays 0. The same date becomes dtHiv in the women's
		// health mart.
		sqlContext.insert(tbFatAtdIndProcedimentos).set(tbFatAtdIndProcedimentos.coSeqFatAtendIndProced, ids.incrementAndGet())
				.set(tbFatAtdIndProcedimentos.coFatCidadaoPec, cidadao).set(tbFatAtdIndProcedimentos.coDimProcedimentoAvaliado, HIV)
				.set(tbFatAtdIndProcedimentos.coDimTempo, parseLocalDateToIdDimTempo(HOJE.minusDays(70))).execute();

		executarMarts();

		Tuple gestante = linha(tbMrtGestantePuerpera.coFatCidadaoPec, cidadao, tbMrtGestantePuerpera.dtUltimaDum, tbMrtGestantePuerpera.dtDppCronologica,
				tbMrtGestantePuerpera.tpFonteIdadeGestacional, tbMrtGestantePuerpera.nuConsultasPreNatal,
				tbMrtGestantePuerpera.nuConsultasPrim12Sem, tbMrtGestantePuerpera.dtUltConsultaPreNatal,
				tbMrtGestantePuerpera.nuMedicoesAlturaUterina, tbMrtGestantePuerpera.dtDesfechoGestacao,
				tbMrtGestantePuerpera.dtProximaExpiracao, tbMrtGestantePuerpera.stHiv1Tri, tbMrtGestantePuerpera.stSifilis1Tri,
				tbMrtGestantePuerpera.stHiv3Tri);
		assertEquals(Date.valueOf(dum), gestante.get(tbMrtGestantePuerpera.dtUltimaDum));
		assertEquals(Date.valueOf(dum.plusDays(280)), gestante.get(tbMrtGestantePuerpera.dtDppCronologica));
		assertEquals("DUM", gestante.get(tbMrtGestantePuerpera.tpFonteIdadeGestacional));
		assertEquals(2, gestante.get(tbMrtGestantePuerpera.nuConsultasPreNatal));
		assertEquals(1, gestante.get(tbMrtGestantePuerpera.nuConsultasPrim12Sem));
		assertEquals(Date.valueOf(HOJE.minusDays(10)), gestante.get(tbMrtGestantePuerpera.dtUltConsultaPreNatal));
		assertEquals(1, gestante.get(tbMrtGestantePuerpera.nuMedicoesAlturaUterina));
		// No outcome is recorded, so the pregnancy is still open. Its expiry is therefore the
		// start of the third trimester, dum plus 196 days (28 weeks), which is 96 days from now.
		assertNull(gestante.get(tbMrtGestantePuerpera.dtDesfechoGestacao));
		assertEquals(1, gestante.get(tbMrtGestantePuerpera.stHiv1Tri));
		assertEquals(0, gestante.get(tbMrtGestantePuerpera.stSifilis1Tri));
		// the third trimester has not come yet
		assertEquals(2, gestante.get(tbMrtGestantePuerpera.stHiv3Tri));
		// an ongoing pregnancy is looked at again when the third trimester starts
		assertEquals(Date.valueOf(dum.plusDays(196)), gestante.get(tbMrtGestantePuerpera.dtProximaExpiracao));
		Tuple base = linha(tbMrtCondicoesSaude.coFatCidadaoPec, cidadao, tbMrtCondicoesSaude.stGestantePuerpera, tbMrtCondicoesSaude.stSaudeMulher);
		assertEquals(1, base.get(tbMrtCondicoesSaude.stGestantePuerpera));
		assertEquals(1, base.get(tbMrtCondicoesSaude.stSaudeMulher));
		assertEquals(Date.valueOf(HOJE.minusDays(70)), linha(tbMrtSaudeMulher.coFatCidadaoPec, cidadao, tbMrtSaudeMulher.dtHiv)
				.get(tbMrtSaudeMulher.dtHiv));
	}

	@Test
	void atendidoNaOdontologiaTemTratamentoEProcedimentosSemContarDuasVezes() throws Exception {
		// 30 years old, male. A single dental care 2 months ago is recorded with completed
		// treatment, which becomes dtTratamentoConcluido.
		long cidadao = cidadao(10L, HOJE.minusYears(30), Sexo.MASCULINO);
		LocalDate atendimento = HOJE.minusMonths(2);
		// The care key is kept because each procedure row below must point to the same care.
		long atd = ids.incrementAndGet();
		sqlContext.insert(tbFatAtendimentoOdonto).set(tbFatAtendimentoOdonto.coSeqFatAtdOdnt, atd).set(tbFatAtendimentoOdonto.coFatCidadaoPec, cidadao)
				.set(tbFatAtendimentoOdonto.coDimCbo1, CBO_DENTISTA).set(tbFatAtendimentoOdonto.coDimTempo, parseLocalDateToIdDimTempo(atendimento))
				.set(tbFatAtendimentoOdonto.stCondutaTratamentoConcluid, 1).execute();
		// the extraction is on the ficha twice: the same care and procedure count once
		for (long[] procedimento : new long[][] {{EXODONTIA, 2}, {EXODONTIA, 2}, {ESCOVACAO, 1}}) {
			// EXODONTIA appears twice with quantity 2 each. The mart reports 2, not 4, so
			// duplicate rows for the same care and procedure are counted once. ESCOVACAO with
			// quantity 1 gives one preventive procedure.
			sqlContext.insert(tbFatAtendOdontoProced).set(tbFatAtendOdontoProced.coSeqFatAtendOdontoProced, ids.incrementAndGet())
					.set(tbFatAtendOdontoProced.coFatAtdOdnt, atd).set(tbFatAtendOdontoProced.coFatCidadaoPec, cidadao)
					.set(tbFatAtendOdontoProced.coDimProcedimento, procedimento[0]).set(tbFatAtendOdontoProced.qtProcedimentos, (int) procedimento[1])
					.set(tbFatAtendOdontoProced.coDimTempo, parseLocalDateToIdDimTempo(atendimento)).execute();
		}

		executarMarts();

		Tuple base = linha(tbMrtCondicoesSaude.coFatCidadaoPec, cidadao, tbMrtCondicoesSaude.stSaudeBucal, tbMrtCondicoesSaude.dtUltimoAtendOdonto);
		assertEquals(1, base.get(tbMrtCondicoesSaude.stSaudeBucal));
		assertEquals(Date.valueOf(atendimento), base.get(tbMrtCondicoesSaude.dtUltimoAtendOdonto));
		Tuple bucal = linha(tbMrtSaudeBucal.coFatCidadaoPec, cidadao, tbMrtSaudeBucal.dtTratamentoConcluido, tbMrtSaudeBucal.nuExodontiasDentes,
				tbMrtSaudeBucal.nuProcedimentosPreventivos);
		assertEquals(Date.valueOf(atendimento), bucal.get(tbMrtSaudeBucal.dtTratamentoConcluido));
		assertEquals(2, bucal.get(tbMrtSaudeBucal.nuExodontiasDentes));
		assertEquals(1, bucal.get(tbMrtSaudeBucal.nuProcedimentosPreventivos));
	}

	@Test
	void criancaTemAsDosesDosImunobiologicosAcompanhados() throws Exception {
		// Born 10 months ago. BCG is given at birth and Pentavalente 8 months ago. Code 999, on
		// the same date as Pentavalente, is expected to be left out of the mart.
		LocalDate nascimento = HOJE.minusMonths(10);
		long cidadao = cidadao(5L, nascimento, Sexo.MASCULINO);
		vacina(cidadao, "15", "BCG", nascimento);
		vacina(cidadao, "42", "Pentavalente", HOJE.minusMonths(8));
		vacina(cidadao, "999", "Fora dos grupos", HOJE.minusMonths(8));

		executarMarts();

		List<Tuple> vacinas = sqlContext.newQuery()
				.select(tbMrtVacina.nuIdentificadorImuno, tbMrtVacina.noImunobiologico, tbMrtVacina.sgImunobiologico, tbMrtVacina.noDose,
						tbMrtVacina.nuOrdemDose, tbMrtVacina.dtVacinaAplicada, tbMrtVacina.dtProximaExpiracao)
				.from(tbMrtVacina).where(tbMrtVacina.coFatCidadaoPec.eq(cidadao)).orderBy(tbMrtVacina.nuIdentificadorImuno.asc()).fetch();
		// Only codes 15 and 42 produce rows. Ordering by identifier puts BCG first.
		assertEquals(2, vacinas.size());
		assertEquals(15, vacinas.get(0).get(tbMrtVacina.nuIdentificadorImuno));
		assertEquals("BCG", vacinas.get(0).get(tbMrtVacina.noImunobiologico));
		assertEquals(Date.valueOf(nascimento), vacinas.get(0).get(tbMrtVacina.dtVacinaAplicada));
		assertEquals(42, vacinas.get(1).get(tbMrtVacina.nuIdentificadorImuno));
		assertEquals("PENTAVALENTE", vacinas.get(1).get(tbMrtVacina.sgImunobiologico));
		assertEquals("D1", vacinas.get(1).get(tbMrtVacina.noDose));
		assertEquals(1, vacinas.get(1).get(tbMrtVacina.nuOrdemDose));
		// The Pentavalente row has no expiry, unlike the influenza row in the idoso test, which
		// expires 12 months after the dose.
		assertNull(vacinas.get(1).get(tbMrtVacina.dtProximaExpiracao));
		assertEquals(1, linha(tbMrtCondicoesSaude.coFatCidadaoPec, cidadao, tbMrtCondicoesSaude.stDesenvolvimentoInfantil)
				.get(tbMrtCondicoesSaude.stDesenvolvimentoInfantil));
		// The child gets exactly one row in the child development mart, alongside the base flag.
		assertEquals(1L, sqlContext.newQuery().from(tbMrtDesenvInfantil).where(tbMrtDesenvInfantil.coFatCidadaoPec.eq(cidadao)).fetchCount());
	}

	@Test
	void marcadosSaoLimposERecarregadosEDesvinculadosSaem() throws Exception {
		// Four citizens: one to be marked by its lookup flag, one whose diabetes row expires, one
		// to lose its link, and one to gain Bolsa Família data. Only the first two have a problem.
		long marcado = cidadao(6L, HOJE.minusYears(40), Sexo.MASCULINO);
		long expirado = cidadao(7L, HOJE.minusYears(45), Sexo.MASCULINO);
		long desvinculado = cidadao(8L, HOJE.minusYears(30), Sexo.FEMININO);
		long beneficiario = cidadao(9L, HOJE.minusYears(35), Sexo.MASCULINO);
		problema(marcado, "T90", HOJE.minusMonths(6), CBO_MEDICO, "225142");
		problema(expirado, "T90", HOJE.minusMonths(6), CBO_MEDICO, "225142");
		// The first run builds base rows for all four, since each has a link, even though two have
		// no clinical facts.
		executarMarts();
		assertEquals(4L, sqlContext.newQuery().from(tbMrtCondicoesSaude).fetchCount());

		// a new consultation each; one citizen is marked in its fact row, the other's diabetes row expires today
		problema(marcado, "T90", HOJE.minusMonths(1), CBO_MEDICO, "225142");
		// Without reprocessing, the existing diabetes rows would keep a consultation count of 1.
		// After the second run both must show 2.
		problema(expirado, "T90", HOJE.minusMonths(1), CBO_MEDICO, "225142");
		// Setting the fact's lookup flag to 1 is what the lookup marking step picks up.
		sqlContext.update(tbFatCidadaoPec).set(tbFatCidadaoPec.stLookupEtl, 1).where(tbFatCidadaoPec.coSeqFatCidadaoPec.eq(marcado)).execute();
		// An expiry date of today is enough for the expired-records step to select the row.
		sqlContext.update(tbMrtDiabetes).set(tbMrtDiabetes.dtProximaExpiracao, Date.valueOf(HOJE))
				.where(tbMrtDiabetes.coFatCidadaoPec.eq(expirado)).execute();
		// the link of one citizen is gone (it is in the queue of the linked-citizen update)
		sqlContext.delete(tbOdsCidadaosVinculados).where(tbOdsCidadaosVinculados.coCidadao.eq(desvinculado + 1000)).execute();
		// The unlinked citizen's co_cidadao is queued in the auxiliary number table, and the
		// unlinked marking step reads the queue from there. Deleting the link alone is what the
		// test pairs with the queue entry.
		sqlContext.insert(tbEtlAuxiliarNumber).set(tbEtlAuxiliarNumber.coSeqEtlAuxiliarNumber, 1L)
				.set(tbEtlAuxiliarNumber.nuValorParaProcessar, desvinculado + 1000).execute();
		// a Bolsa Família import newer than the mart rows
		Timestamp fimImportacao = new Timestamp(System.currentTimeMillis());
		// The import is marked current and ends now, which is after the rows of the first run were
		// written. The beneficiary row points to it by co_cidadao.
		sqlContext.insert(tbBolsaFamiliaImportacao).set(tbBolsaFamiliaImportacao.coSeqBolsaFamiliaImportacao, 1L)
				.set(tbBolsaFamiliaImportacao.dsVigencia, "1ª vigência de " + HOJE.getYear()).set(tbBolsaFamiliaImportacao.dtFimImportacao, fimImportacao)
				.set(tbBolsaFamiliaImportacao.stVigente, 1).execute();
		sqlContext.insert(tbBolsaFamiliaBeneficiario).set(tbBolsaFamiliaBeneficiario.coSeqBolsaFamiliaBeneficiario, 1L)
				.set(tbBolsaFamiliaBeneficiario.coBolsaFamiliaImportacao, 1L).set(tbBolsaFamiliaBeneficiario.coCidadao, beneficiario + 1000).execute();

		executarMarts();

		for (long cidadao : new long[] {marcado, expirado}) {
			assertEquals(List.of(2), sqlContext.newQuery().select(tbMrtDiabetes.nuConsultasDiabetes36Meses).from(tbMrtDiabetes)
					.where(tbMrtDiabetes.coFatCidadaoPec.eq(cidadao)).fetch());
		}
		assertEquals(0L, sqlContext.newQuery().from(tbMrtCondicoesSaude).where(tbMrtCondicoesSaude.coFatCidadaoPec.eq(desvinculado)).fetchCount());
		assertEquals("1ª vigência de " + HOJE.getYear(), linha(tbMrtCondicoesSaude.coFatCidadaoPec, beneficiario, tbMrtCondicoesSaude.dsVigenciaBolsaFamilia)
				.get(tbMrtCondicoesSaude.dsVigenciaBolsaFamilia));
		// After the run the configuration key holds the import end in epoch milliseconds, as text.
		// This lets a later run tell whether a newer import exists.
		assertEquals(String.valueOf(fimImportacao.getTime()), sqlContext.newQuery().select(tbReportEtlConfigs.dsValor).from(tbReportEtlConfigs)
				.where(tbReportEtlConfigs.noChave.eq("BOLSA_FAMILIA_ETL_ULTIMA_IMPORTACAO_MS")).fetchOne());
		// No base row stays marked once the final marking step has run, including the row reloaded
		// for the citizen marked at the fact level.
		assertEquals(0L, sqlContext.newQuery().from(tbMrtCondicoesSaude).where(tbMrtCondicoesSaude.stLookupEtl.eq(1)).fetchCount());
	}
}
