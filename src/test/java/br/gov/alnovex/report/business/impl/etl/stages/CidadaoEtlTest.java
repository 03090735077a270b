/*
 * Seeds rows straight into the database through SQLContext, runs citizen stages of the ETL as
 * flows built with FlowBuilder and executed by FlowExecutor, and checks the tables they leave
 * behind. Before each test, seventeen tables are emptied and the cache cleared, so each test
 * starts from only its own rows. One test runs the group-unification stages and expects two fact
 * citizens of one group to merge, with their facts repointed. One runs CorretorDeCpfReplicado on
 * fact citizens sharing a CPF. One runs the linked-citizen flow and checks the ODS rows, the
 * pending queue and the execution row.
 */
package br.gov.alnovex.report.business.impl.etl.stages;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbAcompCidadaosVincPend.tbAcompCidadaosVincPend;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCdsDomicilio.tbCdsDomicilio;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCidadao.tbCidadao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCidadaoGrupo.tbCidadaoGrupo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCidadaoNucleoFamiliar.tbCidadaoNucleoFamiliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCidadaoVinculacaoEquipe.tbCidadaoVinculacaoEquipe;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCidadaoPecGrupo.tbDimCidadaoPecGrupo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEquipe.tbEquipe;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEtlAuxiliarNumber.tbEtlAuxiliarNumber;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEtlCidadaosVincPrcs.tbEtlCidadaosVincPrcs;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFamilia.tbFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoDomiciliar.tbFatAtendimentoDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadaoPec.tbFatCidadaoPec;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatConsolidadoCidadaoFao.tbFatConsolidadoCidadaoFao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtIdoso.tbMrtIdoso;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbOdsCidadaosVinculados.tbOdsCidadaosVinculados;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbUnidadeSaude.tbUnidadeSaude;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlCachContext;
import br.gov.alnovex.report.business.impl.etl.core.FlowBuilder;
import br.gov.alnovex.report.business.impl.etl.core.FlowExecutor;
import br.gov.alnovex.report.business.impl.etl.service.DadoRelProcessamentoService;
import br.gov.alnovex.report.business.impl.etl.service.RelatorioFatoTableService;
import br.gov.alnovex.report.business.impl.etl.stages.CorretorDeCpfOuCnsReplicado.CorretorDeCpfReplicado;
import br.gov.alnovex.report.business.impl.etl.stages.grupocidadao.ClearDimCidadaoPecGrupoPec;
import br.gov.alnovex.report.business.impl.etl.stages.grupocidadao.ClearFatCidadaoPec;
import br.gov.alnovex.report.business.impl.etl.stages.grupocidadao.LoadDimensaoCidadaoGrupoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.stages.grupocidadao.LoadDimensaoCidadaoGrupoUnificacaoBaseServiceImpl;
import br.gov.alnovex.report.business.impl.etl.stages.odscidadaosvinculados.FinalizarOdsCidadaosVinculadosProcessor;
import br.gov.alnovex.report.business.impl.etl.stages.odscidadaosvinculados.IniciarOdsCidadaosVinculadosProcessor;
import br.gov.alnovex.report.business.impl.etl.stages.odscidadaosvinculados.InserirOdsCidadaosVinculadosProcessor;
import br.gov.alnovex.report.business.impl.etl.stages.odscidadaosvinculados.LimparPendenciasAcompanhamentoCidadaosVinculadosProcessor;
import br.gov.alnovex.report.business.impl.etl.stages.odscidadaosvinculados.LimparTabelaAuxiliarOdsCidadaosVinculadosProcessor;
import br.gov.alnovex.report.business.impl.etl.stages.odscidadaosvinculados.MarcarPendenciasAcompanhamentoCidadaosVinculadosProcessor;
import br.gov.alnovex.report.business.impl.etl.stages.odscidadaosvinculados.PrepararOdsCidadaosVinculadosProcessor;
import br.gov.alnovex.report.business.impl.etl.stages.odscidadaosvinculados.ApagarOdsCidadaosVinculadosProcessor;
import br.gov.alnovex.report.common.api.processamento.Flow;
import br.gov.alnovex.report.common.api.processamento.FlowMonitoring;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.esus.app.Application;

import com.querydsl.core.Tuple;
import com.querydsl.sql.RelationalPath;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * The citizen steps of the ETL (citizen groups, duplicated CPF, linked citizens) run as flows over
 * rows the test writes.
 */
@SpringBootTest(classes = Application.class)
@ActiveProfiles("test")
class CidadaoEtlTest {

	/**
	 * Every fact citizen written by fatoCidadao carries this CPF, so cidadaosDoCpf() lists all of
	 * them.
	 */
	private static final String CPF = "11111111111";
	/**
	 * CNES and INE tie the seeded health unit and team to the linked citizens in the last test.
	 */
	private static final String CNES = "1234567";
	private static final String INE = "0000123456";

	@Autowired private SQLContext sqlContext;
	@Autowired private FlowExecutor flowExecutor;
	@Autowired private ReportEtlCachContext cache;
	/**
	 * Creates the processing row the first test starts from.
	 */
	@Autowired private DadoRelProcessamentoService dadoRelProcessamento;
	/**
	 * Supplies the fact-reference step placed in the first test's flow.
	 */
	@Autowired private RelatorioFatoTableService fatoTableService;

	@BeforeEach
	void limpar() {
		// tb_etl_cidadaos_vinc_prcs is not in this list, so execution rows from earlier runs
		// remain, and the last test reads only the newest one.
		for (RelationalPath<?> tabela : List.<RelationalPath<?>>of(tbDadoRelProcessamento, tbCidadao, tbCidadaoGrupo, tbFatCidadaoPec,
				tbDimCidadaoPecGrupo, tbFatAtendimentoDomiciliar, tbFatConsolidadoCidadaoFao, tbMrtIdoso, tbOdsCidadaosVinculados,
				tbAcompCidadaosVincPend, tbEtlAuxiliarNumber, tbCidadaoVinculacaoEquipe, tbEquipe, tbUnidadeSaude, tbCidadaoNucleoFamiliar,
				tbFamilia, tbCdsDomicilio)) {
			sqlContext.delete(tabela).execute();
		}
		// Cleared together with the tables, so nothing held from a previous test's rows is used by
		// the next flow.
		cache.clear();
	}

	/**
	 * Arguments alternate column and value, as in inserir(tbCidadao, tbCidadao.coSeqCidadao, 1L,
	 * tbCidadao.noCidadao, "Maria"), and columns left out are not set here.
	 */
	private void inserir(RelationalPath<?> tabela, Object... colunasEValores) {
		Linhas.inserir(sqlContext, tabela, colunasEValores);
	}

	private void executar(Flow fluxo) throws Exception {
		// Each run gets its own new FlowMonitoring.
		flowExecutor.executeFlow(new FlowMonitoring(), fluxo);
	}

	/**
	 * Writes a fact citizen with the shared CPF and stLookupEtl 0. coCidadao is null for a fact
	 * with no source citizen, and deletar is null for an unmarked row or 1 for a row marked for
	 * deletion.
	 */
	private void fatoCidadao(long id, Long coCidadao, Integer deletar) {
		inserir(tbFatCidadaoPec, tbFatCidadaoPec.coSeqFatCidadaoPec, id, tbFatCidadaoPec.coCidadao, coCidadao, tbFatCidadaoPec.nuCpfCidadao, CPF,
				tbFatCidadaoPec.stDeletar, deletar, tbFatCidadaoPec.stLookupEtl, 0);
	}

	/**
	 * Writes a CPF identification row pointing at a fact citizen. The citizen is its own master,
	 * and both columns stay null when coCidadao is null.
	 */
	private void identificacao(long id, Long coCidadao, long coFatCidadaoPec) {
		inserir(tbDimCidadaoPecGrupo, tbDimCidadaoPecGrupo.coSeqDimCidadaoPecGrupo, id, tbDimCidadaoPecGrupo.coFatCidadaoPec, coFatCidadaoPec,
				tbDimCidadaoPecGrupo.coIdentificacao, CPF, tbDimCidadaoPecGrupo.tpIdentificacao, ETLConstants.TipoIdentificacao.CPF.getValue(),
				tbDimCidadaoPecGrupo.coCidadao, coCidadao, tbDimCidadaoPecGrupo.coCidadaoMaster, coCidadao);
	}

	/**
	 * Writes a home-attendance fact that references the given fact citizen, so the tests can see
	 * where that reference ends up.
	 */
	private void atendimento(long id, long coFatCidadaoPec) {
		inserir(tbFatAtendimentoDomiciliar, tbFatAtendimentoDomiciliar.coSeqFatAtendDomiciliar, id, tbFatAtendimentoDomiciliar.coFatCidadaoPec,
				coFatCidadaoPec, tbFatAtendimentoDomiciliar.nuCpfCidadao, CPF);
	}

	/**
	 * Ordered ascending by key so the result compares with List.of in a fixed order.
	 */
	private List<Long> cidadaosDoCpf() {
		return sqlContext.newQuery().select(tbFatCidadaoPec.coSeqFatCidadaoPec).from(tbFatCidadaoPec).where(tbFatCidadaoPec.nuCpfCidadao.eq(CPF))
				.orderBy(tbFatCidadaoPec.coSeqFatCidadaoPec.asc()).fetch();
	}

	@Test
	void doisCidadaosDeUmGrupoComOMesmoCpfFicamNumFatoDeCidadaoComOsFatosRepontados() throws Exception {
		// The processing row gets a citizen-update time, and the group rows below are given a
		// later update time than this one.
		dadoRelProcessamento.createSqlInsertDadoRelProcessamento()
				.set(tbDadoRelProcessamento.dtAttCidadaoPecEtl, Timestamp.valueOf("2024-01-01 00:00:00")).execute();
		// citizen 2 was loaded as a citizen of its own; the source has since put it in the group of 1
		inserir(tbCidadao, tbCidadao.coSeqCidadao, 1L, tbCidadao.noCidadao, "Maria", tbCidadao.nuCns, "700000000000001");
		inserir(tbCidadao, tbCidadao.coSeqCidadao, 2L, tbCidadao.noCidadao, "Maria S.");
		// For citizens 1 and 2, writes a group row with master 1, a fact citizen 900001 or 900002,
		// and an identification row with the same key that points at its own fact.
		for (long cidadao = 1; cidadao <= 2; cidadao++) {
			inserir(tbCidadaoGrupo, tbCidadaoGrupo.coSeqCidadaoGrupo, cidadao, tbCidadaoGrupo.coCidadao, cidadao, tbCidadaoGrupo.coCidadaoMaster, 1L,
					tbCidadaoGrupo.nuCpf, CPF, tbCidadaoGrupo.dtAtualizacao, Timestamp.valueOf("2024-02-01 00:00:00"));
			fatoCidadao(900000 + cidadao, cidadao, null);
			identificacao(900000 + cidadao, cidadao, 900000 + cidadao);
		}
		// The attendance references 900002, the non-master citizen's fact, so after the flow it is
		// expected to reference 900001.
		atendimento(900010, 900002);

		// Stage order is: start, clear reports, load the group dimension, unify it, clear the
		// group dimension, repoint fact references, then clear fact citizens. The asserts read the
		// state after the last stage.
		executar(FlowBuilder.create("Cadastros")
				.process(InicializaProcesso.class).process(ClearRelatorios.class)
				.process(LoadDimensaoCidadaoGrupoServiceImpl.class).process(LoadDimensaoCidadaoGrupoUnificacaoBaseServiceImpl.class)
				.process(ClearDimCidadaoPecGrupoPec.class)
				.step(fatoTableService.createAtualiazacaoReferenciaCidadaoPecStep("Referência nos fatos"))
				.process(ClearFatCidadaoPec.class).build());

		// Only the master's fact citizen 900001 remains for the CPF.
		assertEquals(List.of(900001L), cidadaosDoCpf());
		// Its CNS comes from citizen 1, the only seeded citizen with a CNS.
		assertEquals("700000000000001", sqlContext.newQuery().select(tbFatCidadaoPec.nuCns).from(tbFatCidadaoPec).fetchOne());
		assertEquals(900001L, sqlContext.newQuery().select(tbFatAtendimentoDomiciliar.coFatCidadaoPec).from(tbFatAtendimentoDomiciliar).fetchOne());
		// Both identification rows now reference 900001.
		assertEquals(List.of(900001L, 900001L), sqlContext.newQuery().select(tbDimCidadaoPecGrupo.coFatCidadaoPec).from(tbDimCidadaoPecGrupo)
				.where(tbDimCidadaoPecGrupo.coIdentificacao.eq(CPF)).fetch());
	}

	@Test
	void cpfRepetidoFicaNoFatoQueTemCidadaoEOsDerivadosDosOutrosSaemApagados() throws Exception {
		// Three facts share the CPF: 900001 has no citizen, 900002 has citizen 2, and 900003 has
		// no citizen and is marked for deletion. Each derived row written below points at 900001.
		fatoCidadao(900001, null, null);
		fatoCidadao(900002, 2L, null);
		fatoCidadao(900003, null, 1);
		identificacao(900001, null, 900001);
		atendimento(900010, 900001);
		inserir(tbFatConsolidadoCidadaoFao, tbFatConsolidadoCidadaoFao.coSeqFatConslddoCiddoFao, 900001L, tbFatConsolidadoCidadaoFao.coFatCidadaoPec, 900001L);
		inserir(tbMrtIdoso, tbMrtIdoso.coFatCidadaoPec, 900001L);

		// Only the duplicated-CPF corrector runs in this flow.
		executar(FlowBuilder.create("CPF").process(CorretorDeCpfReplicado.class).build());

		// the row marked for deletion is left to the citizen steps
		assertEquals(List.of(900002L, 900003L), cidadaosDoCpf());
		// 900001, the fact without a citizen, is gone, while 900002, which has a citizen, is kept
		// with stLookupEtl set to 1.
		assertEquals(1, sqlContext.newQuery().select(tbFatCidadaoPec.stLookupEtl).from(tbFatCidadaoPec).where(tbFatCidadaoPec.coSeqFatCidadaoPec.eq(900002L)).fetchOne());
		// The attendance and the identification row are moved from 900001 to 900002.
		assertEquals(900002L, sqlContext.newQuery().select(tbFatAtendimentoDomiciliar.coFatCidadaoPec).from(tbFatAtendimentoDomiciliar).fetchOne());
		assertEquals(900002L, sqlContext.newQuery().select(tbDimCidadaoPecGrupo.coFatCidadaoPec).from(tbDimCidadaoPecGrupo).fetchOne());
		// The consolidated FAO row and the tb_mrt_idoso row of 900001 are deleted rather than
		// moved.
		assertEquals(0L, sqlContext.newQuery().from(tbFatConsolidadoCidadaoFao).fetchCount());
		assertEquals(0L, sqlContext.newQuery().from(tbMrtIdoso).fetchCount());
	}

	/**
	 * Writes an active citizen with sex FEMININO, coRacaCor 1 and the given stFaleceu, linked to
	 * the CNES/INE team with both exit flags at 0. The birth day is built from the id, so id 2
	 * gives day 02, the value checked below, and an id of 10 or more yields a three-digit day that
	 * Date.valueOf rejects.
	 */
	private void cidadaoVinculado(long id, String cpf, int faleceu) {
		inserir(tbCidadao, tbCidadao.coSeqCidadao, id, tbCidadao.nuCpf, cpf, tbCidadao.dtNascimento, Date.valueOf("1990-05-0" + id),
				tbCidadao.noSexo, "FEMININO", tbCidadao.coRacaCor, 1L, tbCidadao.stFaleceu, faleceu, tbCidadao.stAtivo, 1);
		inserir(tbCidadaoVinculacaoEquipe, tbCidadaoVinculacaoEquipe.coCidadao, id, tbCidadaoVinculacaoEquipe.nuCnes, CNES,
				tbCidadaoVinculacaoEquipe.nuIne, INE, tbCidadaoVinculacaoEquipe.stSaidaCadastroObito, 0, tbCidadaoVinculacaoEquipe.stSaidaCadastroTerritorio, 0);
	}

	/**
	 * Writes a pre-existing ODS row keyed 900000 plus the citizen id, holding the given domicile
	 * id.
	 */
	private void ods(long cidadao, String domicilio) {
		inserir(tbOdsCidadaosVinculados, tbOdsCidadaosVinculados.coSeqOdsCidadaosVinculados, 900000 + cidadao, tbOdsCidadaosVinculados.coCidadao, cidadao,
				tbOdsCidadaosVinculados.coUnicoDomicilio, domicilio);
	}

	/**
	 * Queues a citizen in the pending table with stProcessando 0, keyed 900000 plus the citizen
	 * id.
	 */
	private void pendencia(long cidadao) {
		inserir(tbAcompCidadaosVincPend, tbAcompCidadaosVincPend.coSeqAcompCvincPend, 900000 + cidadao, tbAcompCidadaosVincPend.coCidadao, cidadao,
				tbAcompCidadaosVincPend.stProcessando, 0);
	}

	/** The linked-citizen stage: the queued citizens' rows of tb_ods_cidadaos_vinculados are rebuilt. */
	static Flow fluxoCidadaosVinculados() {
		// Stage order is: start, mark pending, then an auxiliary-table step (prepare, delete,
		// insert without nucleus, responsibles, dependents, clear the auxiliary table), then clear
		// pending and finish. The pending rows are cleared only after the rebuild step has run.
		return FlowBuilder.create("Acompanhamento de cidadãos vinculados")
				.process(IniciarOdsCidadaosVinculadosProcessor.class)
				.process(MarcarPendenciasAcompanhamentoCidadaosVinculadosProcessor.class)
				.step(FlowBuilder.createAuxTableFlow("Atualização dos vínculos")
						.prepare(PrepararOdsCidadaosVinculadosProcessor.class)
						.process(ApagarOdsCidadaosVinculadosProcessor.class)
						.process(InserirOdsCidadaosVinculadosProcessor.InserirSemNucleoFamiliar.class)
						.process(InserirOdsCidadaosVinculadosProcessor.InserirResponsaveis.class)
						.process(InserirOdsCidadaosVinculadosProcessor.InserirDependentes.class)
						.process(LimparTabelaAuxiliarOdsCidadaosVinculadosProcessor.class).build())
				.process(LimparPendenciasAcompanhamentoCidadaosVinculadosProcessor.class)
				.process(FinalizarOdsCidadaosVinculadosProcessor.class).build();
	}

	@Test
	void cidadaosVinculadosDaEquipeEntramNoOdsComSeuDomicilioEAsPendenciasSaem() throws Exception {
		// The health unit and the active team carry the CNES and INE the citizens are linked to.
		inserir(tbUnidadeSaude, tbUnidadeSaude.coSeqUnidadeSaude, 900001L, tbUnidadeSaude.nuCnes, CNES);
		inserir(tbEquipe, tbEquipe.coSeqEquipe, 900001L, tbEquipe.nuIne, INE, tbEquipe.stAtivo, 1, tbEquipe.coUnidadeSaude, 900001L);
		// Citizens 1 to 5 are linked to the team. Only citizen 1 has the CPF, and only citizen 4
		// has stFaleceu 1.
		cidadaoVinculado(1, CPF, 0);
		cidadaoVinculado(2, null, 0);
		cidadaoVinculado(3, null, 0);
		cidadaoVinculado(4, null, 1);
		cidadaoVinculado(5, null, 0);
		// 1 heads the family of domicile "domicilio-1", 2 lives in it, 3 has no family nucleus
		inserir(tbCidadaoNucleoFamiliar, tbCidadaoNucleoFamiliar.coSeqCidadaoNucleoFamiliar, 900001L, tbCidadaoNucleoFamiliar.coCidadao, 1L,
				tbCidadaoNucleoFamiliar.nuCpfCnsResponsavel, CPF, tbCidadaoNucleoFamiliar.stResponsavel, 1);
		// Citizen 2 names the same responsible CPF with stResponsavel 0 and is expected to get the
		// responsible's domicile.
		inserir(tbCidadaoNucleoFamiliar, tbCidadaoNucleoFamiliar.coSeqCidadaoNucleoFamiliar, 900002L, tbCidadaoNucleoFamiliar.coCidadao, 2L,
				tbCidadaoNucleoFamiliar.nuCpfCnsResponsavel, CPF, tbCidadaoNucleoFamiliar.stResponsavel, 0);
		inserir(tbCdsDomicilio, tbCdsDomicilio.coSeqCdsDomicilio, 900001L, tbCdsDomicilio.coUnicoDomicilio, "domicilio-1");
		// The family of the responsible CPF points at domicile 900001 and still resides there,
		// which ties that CPF to "domicilio-1".
		inserir(tbFamilia, tbFamilia.coSeqFamilia, 900001L, tbFamilia.nuCpfCnsResponsavel, CPF, tbFamilia.coCdsDomicilio, 900001L,
				tbFamilia.stFamiliaAindaReside, 1);
		// 1 changed family and 6 left the team; 5 is up to date
		ods(1, "domicilio-antigo");
		// Citizen 5 already has a row and is not queued, while citizen 6 has a row and a queue
		// entry but no tb_cidadao row or team link.
		ods(5, "domicilio-5");
		ods(6, "domicilio-6");
		pendencia(1);
		pendencia(6);

		executar(fluxoCidadaosVinculados());

		// Collects each remaining ODS row as citizen to domicile, so all rows are compared in one
		// map.
		Map<Long, String> domicilios = new HashMap<>();
		for (Tuple ods : sqlContext.newQuery().select(tbOdsCidadaosVinculados.coCidadao, tbOdsCidadaosVinculados.coUnicoDomicilio)
				.from(tbOdsCidadaosVinculados).fetch()) {
			domicilios.put(ods.get(tbOdsCidadaosVinculados.coCidadao), ods.get(tbOdsCidadaosVinculados.coUnicoDomicilio));
		}
		// Expected: citizen 1 moves from "domicilio-antigo" to "domicilio-1", citizen 2 joins it,
		// citizen 3 enters with no domicile and citizen 5 keeps its row. Citizen 4, the one with
		// stFaleceu 1, and citizen 6 are absent.
		Map<Long, String> esperados = new HashMap<>();
		esperados.put(1L, "domicilio-1");
		esperados.put(2L, "domicilio-1");
		esperados.put(3L, null);
		esperados.put(5L, "domicilio-5");
		assertEquals(esperados, domicilios);
		// The dependent's birth date and sex must be copied from its tb_cidadao row.
		Tuple dependente = sqlContext.newQuery().select(tbOdsCidadaosVinculados.dtNascimentoCidadao, tbOdsCidadaosVinculados.noSexoCidadao)
				.from(tbOdsCidadaosVinculados).where(tbOdsCidadaosVinculados.coCidadao.eq(2L)).fetchOne();
		assertEquals(Date.valueOf("1990-05-02"), dependente.get(tbOdsCidadaosVinculados.dtNascimentoCidadao));
		assertEquals("FEMININO", dependente.get(tbOdsCidadaosVinculados.noSexoCidadao));
		// The pending queue and the auxiliary number table must both end empty.
		assertEquals(0L, sqlContext.newQuery().from(tbAcompCidadaosVincPend).fetchCount());
		assertEquals(0L, sqlContext.newQuery().from(tbEtlAuxiliarNumber).fetchCount());
		// Ordering by key descending and taking the first reads the newest execution row, since
		// that table is not emptied between tests. That row must be PROCESSADO with an end time.
		Tuple execucao = sqlContext.newQuery().select(tbEtlCidadaosVincPrcs.tpStatus, tbEtlCidadaosVincPrcs.dtFim).from(tbEtlCidadaosVincPrcs)
				.orderBy(tbEtlCidadaosVincPrcs.coSeqEtlCidadaosVincPrcs.desc()).fetchFirst();
		assertEquals("PROCESSADO", execucao.get(tbEtlCidadaosVincPrcs.tpStatus));
		assertNotNull(execucao.get(tbEtlCidadaosVincPrcs.dtFim));
	}
}
