/*
 * Checks the text reports that the ETL operations MBean returns over JMX, invoking each operation
 * by name on the platform MBean server. Each test empties the tables the operations read, checks
 * the empty-case message where there is one, writes its rows and compares the returned text. The
 * test configuration adds a processor bean, lerEtapas, that records the current-step and all-steps
 * reports while a flow is running. This lets the in-progress reports be checked from inside a real
 * run.
 */
package br.ufsc.bridge.esus.app.config.jmx;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbAcompCidadaosVincPend.tbAcompCidadaosVincPend;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcErros.tbDadoRelProcErros;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEquipe.tbEquipe;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEtlCidadaosVincPrcs.tbEtlCidadaosVincPrcs;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbOdsCidadaosVinculados.tbOdsCidadaosVinculados;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbUnidadeSaude.tbUnidadeSaude;
import static br.gov.alnovex.report.business.impl.etl.core.FlowBuilder.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.alnovex.report.business.impl.etl.core.FlowExecutor;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.alnovex.report.business.impl.processamento.RelatorioProcessamentoAsyncServiceImpl;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.esus.app.Application;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.acompanhamentocidadaosvinculados.EtlCidadaosVinculadosProcessamento;
import br.ufsc.bridge.pec.model.enums.StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum;

import java.lang.management.ManagementFactory;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The ETL operations, read over JMX from the running program on rows the test writes (Spring
 * Boot tests turn JMX off unless asked).
 */
@SpringBootTest(classes = { Application.class, JmxEtlConfigurationTest.Etapas.class }, properties = "spring.jmx.enabled=true")
@ActiveProfiles("test")
class JmxEtlConfigurationTest {

	// Static so the bean in Etapas and the test share it. Index 0 holds the current-step report
	// and index 1 the all-steps report.
	private static final List<String> LIDO_DURANTE_A_ETAPA = new ArrayList<>();

	@TestConfiguration
	static class Etapas {

		/** Reads the running steps through JMX while it runs. */
		@Bean
		SingleProcessor lerEtapas(JmxEtlConfiguration jmx) {
			// These reads happen inside the step, while a run is active, unlike the reads the test
			// makes before and after the flow. Returning true lets the step finish normally.
			return context -> {
				LIDO_DURANTE_A_ETAPA.add(jmx.processamentoEtapaAtual());
				LIDO_DURANTE_A_ETAPA.add(jmx.processamentoInfo());
				return true;
			};
		}
	}

	@Autowired private SQLContext sqlContext;
	@Autowired private DAO dao;
	@Autowired private TransactionTemplate transactionTemplate;
	@Autowired private FlowExecutor flowExecutor;
	@Autowired private RelatorioProcessamentoAsyncServiceImpl asyncService;

	@BeforeEach
	void limpar() {
		// Clears every table an operation here reads, so counts and the none-registered messages
		// start from zero.
		List.of(tbDadoRelProcessamento, tbDadoRelProcErros, tbAcompCidadaosVincPend, tbOdsCidadaosVinculados, tbEquipe, tbUnidadeSaude,
				tbEtlCidadaosVincPrcs).forEach(tabela -> sqlContext.delete(tabela).execute());
	}

	// The object name must match the one the operations bean is registered under. The operations
	// take no arguments, hence the empty argument and signature arrays.
	private static Object operacao(String nome) throws Exception {
		return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("br.ufsc.bridge.pec:bean=EtlOperations,type=service"), nome,
				new Object[0], new String[0]);
	}

	@Test
	void ultimoProcessamentoConcluidoPeloJmx() throws Exception {
		assertEquals("Último processamento concluído: nenhum registrado.", operacao("ultimoProcessamentoInfo"));

		// Run 3 has no conclusion time and is skipped. Among the concluded runs, run 2 has the
		// latest conclusion, so it is the one reported.
		execucao(1L, "2024-03-01 08:00:00", "2024-03-01 09:00:00");
		execucao(2L, "2024-03-02 08:00:00", "2024-03-02 10:30:00");
		execucao(3L, "2024-03-03 08:00:00", null);

		String info = (String) operacao("ultimoProcessamentoInfo");
		// Only the prefix is compared, because the text continues with the time elapsed since the
		// conclusion, which depends on when the test runs.
		assertTrue(info.startsWith("Último processamento concluído: 02/03/2024 10:30:00 (há "), info);
	}

	private void execucao(Long id, String inicio, String conclusao) {
		// A null conclusion is written as SQL NULL, marking a run that has not finished.
		sqlContext.insert(tbDadoRelProcessamento).set(tbDadoRelProcessamento.coSeqDadoRelProcessamento, id)
				.set(tbDadoRelProcessamento.dtProcessamentoInicio, Timestamp.valueOf(inicio))
				.set(tbDadoRelProcessamento.dtProcessamentoConclusao, conclusao == null ? null : Timestamp.valueOf(conclusao)).execute();
	}

	@Test
	void etapasDoProcessamentoEmAndamento() throws Exception {
		assertEquals("Nenhum processamento em andamento.", operacao("processamentoInfo"));
		assertEquals("Nenhum processamento em andamento.", operacao("processamentoEtapaAtual"));

		LIDO_DURANTE_A_ETAPA.clear();
		try {
			// asyncService.start() opens the run the reports show. The flow has one step, Etapa
			// lida, that runs the lerEtapas bean by name.
			flowExecutor.executeFlow(asyncService.start(), create("Processamento").process("Etapa lida", "lerEtapas").build());
		} finally {
			// This sits in finally so the run is closed even if the flow throws, which lets the
			// last assertion see no run in progress.
			asyncService.processFinished();
		}

		String atual = LIDO_DURANTE_A_ETAPA.get(0);
		String todas = LIDO_DURANTE_A_ETAPA.get(1);
		assertTrue(atual.startsWith("Nome etapa"), atual);
		// The current-step report is a header line plus one line for the running step.
		assertEquals(2, atual.lines().count(), atual);
		assertTrue(atual.lines().skip(1).findFirst().get().startsWith("Etapa lida "), atual);
		// The all-steps report has three lines: a header, then lines for the flow Processamento
		// and for its step Etapa lida.
		assertEquals(3, todas.lines().count(), todas);
		assertTrue(todas.contains("Processamento ") && todas.contains("Etapa lida "), todas);
		assertEquals("Nenhum processamento em andamento.", operacao("processamentoInfo"));
	}

	@Test
	void filaDePendenciasPorSituacao() throws Exception {
		// Four linked citizens give the total of 4 on the first line and the base for the
		// percentages.
		for (long id = 1; id <= 4; id++) {
			sqlContext.insert(tbOdsCidadaosVinculados).set(tbOdsCidadaosVinculados.coSeqOdsCidadaosVinculados, id)
					.set(tbOdsCidadaosVinculados.coCidadao, id).execute();
		}
		// Three rows for citizens 10 and 11 are marked for processing (stProcessando 1), and one
		// row for citizen 10 is waiting (0).
		pendencia(1L, 10L, 1);
		pendencia(2L, 10L, 1);
		pendencia(3L, 11L, 1);
		pendencia(4L, 10L, 0);

		List<String> linhas = ((String) operacao("acompanhamentoCidadaosVinculadosPendenciasInfo")).lines().toList();

		assertEquals("Cidadãos na tb_ods_cidadaos_vinculados: 4", linhas.get(0));
		// The third column counts distinct citizens and their share of the 4 linked citizens.
		// Marked rows cover citizens 10 and 11, so 2 of 4 is 50,0%. Waiting covers citizen 10
		// only, so 1 of 4 is 25,0%. The total has 2 distinct citizens. Percentages use a comma as
		// decimal separator.
		assertEquals(String.format("%-30s | %13s | %22s", "Marcadas para processamento", "3", "2 (50,0%)"), linhas.get(4));
		assertEquals(String.format("%-30s | %13s | %22s", "Aguardando a próxima execução", "1", "1 (25,0%)"), linhas.get(5));
		assertEquals(String.format("%-30s | %13s | %22s", "Total", "4", "2 (50,0%)"), linhas.get(6));
	}

	private void pendencia(Long id, Long cidadao, int situacao) {
		sqlContext.insert(tbAcompCidadaosVincPend).set(tbAcompCidadaosVincPend.coSeqAcompCvincPend, id).set(tbAcompCidadaosVincPend.coCidadao, cidadao)
				.set(tbAcompCidadaosVincPend.stProcessando, situacao).execute();
	}

	@Test
	void historicoDosProcessamentosDeCidadaosVinculados() throws Exception {
		assertEquals("Nenhum processamento registrado.", operacao("acompanhamentoCidadaosVinculadosProcessamentosInfo"));
		// The DAO write runs inside a transaction, so it is committed before the MBean reads it.
		transactionTemplate.executeWithoutResult(status -> {
			EtlCidadaosVinculadosProcessamento processamento = new EtlCidadaosVinculadosProcessamento();
			processamento.setStatus(StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum.ERRO);
			processamento.setDataInicio(new Date(0));
			// A start at 0 ms and an end at 90000 ms give 90 seconds, printed as 0h 01min 30s.
			processamento.setDataFim(new Date(90_000));
			processamento.setMensagemErro("falhou");
			dao.persist(processamento);
		});

		List<String> linhas = ((String) operacao("acompanhamentoCidadaosVinculadosProcessamentosInfo")).lines().toList();

		// The report is a header line and one line for the single run.
		assertEquals(2, linhas.size());
		assertTrue(linhas.get(1).startsWith("ERRO "), linhas.get(1));
		assertTrue(linhas.get(1).endsWith("| 0h 01min 30s | falhou"), linhas.get(1));
	}

	@Test
	void erroComACausaRaiz() throws Exception {
		assertEquals("Nenhum erro registrado.", operacao("errosProcessamentoInfo"));
		// The report keeps the first line of the stack trace and the Caused by line, joins that
		// message's wrapped line with a space, drops the frame lines and separates the parts with
		// " | ".
		sqlContext.insert(tbDadoRelProcErros).set(tbDadoRelProcErros.coSeqDadoRelProcErros, 1L)
				.set(tbDadoRelProcErros.dtErro, Timestamp.valueOf("2024-03-01 08:00:00"))
				.set(tbDadoRelProcErros.dsStacktrace, "br.Erro: etapa falhou\n\tat a.B.c(B.java:1)\nCaused by: java.sql.SQLException: tabela\nsem coluna\n\tat d.E.f(E.java:2)\n")
				.execute();

		assertEquals(String.format("%-26s | %s", "01/03/2024 08:00:00", "br.Erro: etapa falhou | Caused by: java.sql.SQLException: tabela sem coluna"),
				operacao("errosProcessamentoInfo"));
	}

	@Test
	void equipesAtivasDuplicadasPorCnesEIne() throws Exception {
		// All teams below belong to unit 1, whose CNES is 0000001.
		sqlContext.insert(tbUnidadeSaude).set(tbUnidadeSaude.coSeqUnidadeSaude, 1L).set(tbUnidadeSaude.nuCnes, "0000001").execute();
		// Two active teams share INE 0000000011, so that pair is reported. Of the 0000000022 pair
		// only one team is active, and the two teams without an INE are not reported as
		// duplicates.
		equipe(1L, "0000000011", 1);
		equipe(2L, "0000000011", 1);
		equipe(3L, "0000000022", 1);
		equipe(4L, "0000000022", 0);
		equipe(5L, null, 1);
		equipe(6L, null, 1);

		// The expected text is a header line and one row per duplicated CNES and INE pair, with
		// its count of active teams.
		assertEquals(String.format("%-10s | %-10s | %s", "CNES", "INE", "Equipes ativas") + "\n"
				+ String.format("%-10s | %-10s | %s", "0000001", "0000000011", 2), operacao("equipesDuplicadasInfo"));
	}

	private void equipe(Long id, String ine, int ativo) {
		sqlContext.insert(tbEquipe).set(tbEquipe.coSeqEquipe, id).set(tbEquipe.nuIne, ine).set(tbEquipe.stAtivo, ativo)
				.set(tbEquipe.coUnidadeSaude, 1L).execute();
	}

	@Test
	void planoDasInsercoesDeCidadaosVinculados() throws Exception {
		// The operation returns one plan block per insert script, each starting with the script's
		// file name on its own line.
		String planos = (String) operacao("explainInsercaoCidadaosVinculados");

		for (String sql : List.of("sem_nf", "responsaveis", "dependentes")) {
			// If a script name is absent, indexOf gives -1 and substring throws, which fails the
			// test.
			String bloco = planos.substring(planos.indexOf("insert_postgres_tb_ods_cidadaos_vinculados_" + sql + ".sql\n"));
			// The line after the file name is the top node of the plan, which for these scripts
			// must be the insert into tb_ods_cidadaos_vinculados.
			assertTrue(bloco.lines().skip(1).findFirst().get().startsWith("Insert on tb_ods_cidadaos_vinculados"), bloco);
		}
	}
}
