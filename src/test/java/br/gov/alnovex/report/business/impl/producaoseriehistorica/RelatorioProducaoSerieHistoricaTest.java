/*
 * Integration tests of the production historical-series report for January to March 2024. Before
 * each test, the fact tables are emptied, the time-dimension days of the quarter and one health
 * unit are rewritten, and a small set of facts is inserted: February has almost none, and its
 * individual care record belongs to another unit. Two tests call the query classes directly and
 * check counts per month. The other three start a report job through the async service, wait on a
 * subscribed future for its message, and then check the stored temporary file. Each job test uses
 * its own user key.
 */
package br.gov.alnovex.report.business.impl.producaoseriehistorica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbArquivoTemporario.tbArquivoTemporario;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTempo.tbDimTempo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimUnidadeSaude.tbDimUnidadeSaude;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoIndividual.tbFatAtendimentoIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedimento.tbFatProcedimento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVisitaDomiciliar.tbFatVisitaDomiciliar;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.alnovex.report.business.api.arquivo.ArquivoTemporarioService;
import br.gov.alnovex.report.business.api.arquivo.message.RelatorioArquivoAsyncKey;
import br.gov.alnovex.report.business.api.arquivo.message.RelatorioArquivoAsyncMessage;
import br.gov.alnovex.report.business.api.relatoriofichas.message.RelatorioFichasAsyncKey;
import br.gov.alnovex.report.business.api.relatoriofichas.message.RelatorioFichasAsyncMessage;
import br.gov.alnovex.report.business.api.relatoriofichas.message.RelatorioFichasAsyncService;
import br.gov.alnovex.report.business.impl.producaoseriehistorica.procedimentosconsolidado.QueryReportProducaoSerieHistoricaProcedimentosConsolidados;
import br.gov.alnovex.report.business.impl.producaoseriehistorica.resumoproducao.QueryReportProducaoSerieHistoricaResumoProducao;
import br.gov.alnovex.report.business.impl.producaoseriehistorica.resumoproducao.QueryReportProducaoSerieHistoricaResumoProducao.QueryDTO;
import br.gov.alnovex.report.common.api.painelquadros.QuadroType;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaDto;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaSeletor;
import br.gov.alnovex.report.common.api.relatorios.DataPeriodoSeletor;
import br.gov.bradebex.esus.async.AsyncJobManager;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.esus.app.Application;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporario;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioIdentificadorEnum;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioStatusEnum;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.querydsl.core.types.Path;
import com.querydsl.sql.RelationalPath;

import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * Série histórica de produção de janeiro a março de 2024 sobre fatos que o teste grava (fevereiro
 * quase vazio), pelas consultas e pelo pedido de relatório ao serviço do painel.
 */
@SpringBootTest(classes = Application.class)
@ActiveProfiles("test")
class RelatorioProducaoSerieHistoricaTest {

	// one user per job, so that a job ending does not close the next one's subscription
	private static final long USUARIO_PDF = 4242L;
	private static final long USUARIO_CSV = 4243L;
	private static final long USUARIO_ERRO = 4244L;
	/**
	 * Dimension id of the only unit written; UNIDADE + 1 is deleted but never inserted, and serves
	 * as the other unit whose rows must not count.
	 */
	private static final long UNIDADE = 9001L;
	/**
	 * Facts carrying this CNS count as identified; a null or zero-filled CNS counts as not
	 * identified.
	 */
	private static final String CNS = "700000000000010";

	@Autowired private SQLContext sqlContext;
	@Autowired private QueryReportProducaoSerieHistoricaResumoProducao resumoProducao;
	@Autowired private QueryReportProducaoSerieHistoricaProcedimentosConsolidados procedimentosConsolidados;
	@Autowired private RelatorioFichasAsyncService relatorioFichasAsyncService;
	@Autowired private AsyncJobManager jobManager;
	@Autowired private ArquivoTemporarioService arquivoService;

	@BeforeEach
	void gravarFatos() {
		for (RelationalPath<?> tabela : List.<RelationalPath<?>>of(tbFatCadIndividual, tbFatCadDomiciliar, tbFatAtendimentoIndividual, tbFatVisitaDomiciliar, tbFatProcedimento)) {
			sqlContext.delete(tabela).execute();
		}
		// Deletes only the temporary files of the three test users, so ultimoArquivo does not find
		// files from an earlier run.
		sqlContext.delete(tbArquivoTemporario).where(tbArquivoTemporario.coUsuario.in(USUARIO_PDF, USUARIO_CSV, USUARIO_ERRO)).execute();
		// The quarter's days are removed and then rewritten so the keys and month fields the
		// queries join on are known.
		sqlContext.delete(tbDimTempo).where(tbDimTempo.coSeqDimTempo.between(20240101L, 20240331L)).execute();
		// The key is yyyymmdd; for example 2024-02-29 gives 2024*10000 + 2*100 + 29 = 20240229.
		// The loop stops on reaching April, after 91 days in leap-year 2024.
		for (LocalDate dia = LocalDate.of(2024, 1, 1); dia.getMonthValue() <= 3; dia = dia.plusDays(1)) {
			inserir(tbDimTempo, List.of(tbDimTempo.coSeqDimTempo, tbDimTempo.nuAno, tbDimTempo.nuMes, tbDimTempo.dtRegistro),
					dia.getYear() * 10000L + dia.getMonthValue() * 100 + dia.getDayOfMonth(), dia.getYear(), dia.getMonthValue(), Date.valueOf(dia));
		}
		sqlContext.delete(tbDimUnidadeSaude).where(tbDimUnidadeSaude.coSeqDimUnidadeSaude.in(UNIDADE, UNIDADE + 1)).execute();
		inserir(tbDimUnidadeSaude, List.of(tbDimUnidadeSaude.coSeqDimUnidadeSaude, tbDimUnidadeSaude.nuCnes, tbDimUnidadeSaude.noUnidadeSaude),
				UNIDADE, "1234567", "UBS Centro");

		// cadastro individual: janeiro um cidadão identificado e um com o CNS vazio, março um sem CNS
		List<Path<?>> cadastro = List.of(tbFatCadIndividual.coSeqFatCadIndividual, tbFatCadIndividual.coDimTempo, tbFatCadIndividual.coDimUnidadeSaude,
				tbFatCadIndividual.nuCns);
		inserir(tbFatCadIndividual, cadastro, 1L, 20240105L, UNIDADE, CNS);
		// The zero-filled CNS is counted as not identified, giving January 2/1/1.
		inserir(tbFatCadIndividual, cadastro, 2L, 20240131L, UNIDADE, "0              ");
		// A null CNS is not identified either, giving March 1/0/1.
		inserir(tbFatCadIndividual, cadastro, 3L, 20240301L, UNIDADE, null);
		// One household registration, in January.
		inserir(tbFatCadDomiciliar, List.of(tbFatCadDomiciliar.coSeqFatCadDomiciliar, tbFatCadDomiciliar.coDimTempo, tbFatCadDomiciliar.coDimUnidadeSaude),
				1L, 20240110L, UNIDADE);
		// atendimento individual: o de fevereiro é de outra unidade
		List<Path<?>> atendimento = List.of(tbFatAtendimentoIndividual.coSeqFatAtdInd, tbFatAtendimentoIndividual.coDimTempo,
				tbFatAtendimentoIndividual.coDimUnidadeSaude1, tbFatAtendimentoIndividual.nuCns);
		inserir(tbFatAtendimentoIndividual, atendimento, 1L, 20240115L, UNIDADE, CNS);
		// February's record is from the other unit, so February shows 0/0/0.
		inserir(tbFatAtendimentoIndividual, atendimento, 2L, 20240215L, UNIDADE + 1, CNS);
		inserir(tbFatAtendimentoIndividual, atendimento, 3L, 20240310L, UNIDADE, CNS);
		// March has one record with the CNS and one without, giving 2/1/1.
		inserir(tbFatAtendimentoIndividual, atendimento, 4L, 20240320L, UNIDADE, null);
		// The only visit, in February, with the CNS, giving 1/1/0.
		inserir(tbFatVisitaDomiciliar, List.of(tbFatVisitaDomiciliar.coSeqFatVisitaDomiciliar, tbFatVisitaDomiciliar.coDimTempo,
				tbFatVisitaDomiciliar.coDimUnidadeSaude, tbFatVisitaDomiciliar.nuCns), 1L, 20240220L, UNIDADE, CNS);
		// procedimentos consolidados: duas fichas em janeiro, uma em março
		List<Path<?>> procedimentos = List.of(tbFatProcedimento.coSeqFatProcedimento, tbFatProcedimento.coDimTempo, tbFatProcedimento.coDimUnidadeSaude,
				tbFatProcedimento.nrProcConsddPressaoArteria, tbFatProcedimento.nrProcConsddMedicaoPeso, tbFatProcedimento.nrProcConsddTemperatura);
		// January sums to 2 + 3 = 5 for blood pressure and 1 for weight, with nulls adding
		// nothing; temperature is 0. March has temperature 4.
		inserir(tbFatProcedimento, procedimentos, 1L, 20240102L, UNIDADE, 2, 1, null);
		inserir(tbFatProcedimento, procedimentos, 2L, 20240129L, UNIDADE, 3, null, null);
		inserir(tbFatProcedimento, procedimentos, 3L, 20240305L, UNIDADE, null, null, 4);
	}

	private void inserir(RelationalPath<?> tabela, List<Path<?>> colunas, Object... valores) {
		// Values bind by position, so their count and order must match the column list.
		sqlContext.insert(tabela).columns(colunas.toArray(new Path<?>[0])).values(valores).execute();
	}

	/**
	 * Covers the whole quarter for UNIDADE; the unit and user names are what the report prints in
	 * its header.
	 */
	private static RelatorioProducaoSerieHistoricaSeletor seletor() {
		DataPeriodoSeletor periodo = new DataPeriodoSeletor();
		periodo.setDateInicial(Date.valueOf("2024-01-01"));
		periodo.setDateFinal(Date.valueOf("2024-03-31"));
		RelatorioProducaoSerieHistoricaSeletor seletor = new RelatorioProducaoSerieHistoricaSeletor();
		seletor.setPeriodo(periodo);
		seletor.setIdDimUnidadeSaude(UNIDADE);
		seletor.setUnidadeSaudeNome("UBS Centro");
		seletor.setUsuarioNome("Maria");
		return seletor;
	}

	/**
	 * "mês: quantidade/identificados/não identificados" of the rows of one type, in month order.
	 */
	private static String serie(List<QueryDTO> linhas, PainelFichasQuadroTypes tipo) {
		// Keeps the rows whose description is the type's title, in query order, for example "1:
		// 2/1/1"; null counts print as "null".
		return linhas.stream().filter(linha -> linha.getDescricao().equals(tipo.getTitle()))
				.map(linha -> linha.getNuMes() + ": " + linha.getValue() + "/" + linha.getIdentificados() + "/" + linha.getNaoIdentificados())
				.collect(Collectors.joining(", "));
	}

	@Test
	void resumoProducaoContaCadaTipoDeFichaPorMesComIdentificados() throws Exception {
		List<QueryDTO> cadastros = resumoProducao.loadFichasDeCadastros(seletor(), QuadroType.JASPER_REPORTS_PDF);
		// Two registration types with three months each; months with no facts still get a row with
		// 0.
		assertEquals(6, cadastros.size());
		assertEquals("1: 2/1/1, 2: 0/0/0, 3: 1/0/1", serie(cadastros, PainelFichasQuadroTypes.CADASTRO_INDIVIDUAL));
		// Household registrations carry no identified split, so both fields are null.
		assertEquals("1: 1/null/null, 2: 0/null/null, 3: 0/null/null", serie(cadastros, PainelFichasQuadroTypes.CADASTRO_DOMICILIAR));
		// The sixth row is the last month of the second type, so this relies on the rows coming in
		// type and then month order.
		assertEquals("Março/2024", cadastros.get(5).getDescricaoMesAno());

		List<QueryDTO> producao = resumoProducao.loadFichasDeProducao(seletor(), QuadroType.JASPER_REPORTS_PDF);
		// Thirty rows: each production type gets one row per month, including types with no facts
		// at all.
		assertEquals(30, producao.size());
		assertEquals("1: 1/1/0, 2: 0/0/0, 3: 2/1/1", serie(producao, PainelFichasQuadroTypes.ATENDIMENTO_INDIVIDUAL));
		assertEquals("1: 0/0/0, 2: 1/1/0, 3: 0/0/0", serie(producao, PainelFichasQuadroTypes.VISITA_DOMICILIAR));
		// Vaccination has no facts, so it shows zeros with no identified split.
		assertEquals("1: 0/null/null, 2: 0/null/null, 3: 0/null/null", serie(producao, PainelFichasQuadroTypes.VACINACAO));
	}

	@Test
	void procedimentosConsolidadosSomamCadaProcedimentoPorMes() {
		List<String> linhas = procedimentosConsolidados.load(seletor(), QuadroType.JASPER_REPORTS_PDF).stream()
				.map(linha -> linha.getNuMes() + " " + linha.getDescricao() + " " + linha.getValue()).collect(Collectors.toList());
		// Procedures that are zero or absent in a month still get a row, as "2 Aferição de pressão
		// arterial 0" shows.
		assertEquals(21, linhas.size());
		assertTrue(linhas.containsAll(List.of("1 Aferição de pressão arterial 5", "1 Medição de peso 1", "1 Aferição de temperatura 0",
				"2 Aferição de pressão arterial 0", "3 Aferição de temperatura 4", "3 Medição de peso 0")), linhas.toString());
	}

	private RelatorioFichasAsyncMessage gerar(long usuario, PainelFichasQuadroTypes tipo, QuadroType formato) throws Exception {
		RelatorioFichasAsyncKey key = new RelatorioFichasAsyncKey(usuario);
		CompletableFuture<RelatorioFichasAsyncMessage> fim = new CompletableFuture<>();
		// Subscribing before the job starts means the completion message cannot arrive before the
		// future is listening.
		jobManager.subscribe(key, fim::complete);
		relatorioFichasAsyncService.startAndRegisterJobSerieHistorica(new RelatorioProducaoSerieHistoricaDto(formato, tipo, seletor()), key);
		// Gives up with a TimeoutException if the job sends nothing within two minutes.
		return fim.get(2, TimeUnit.MINUTES);
	}

	private ArquivoTemporario ultimoArquivo(long usuario, PainelFichasQuadroTypes tipo) {
		// Builds the identifier from the type name, for example RESUMO_PRODUCAO gives
		// RELATORIO_SERIE_HISTORICA_RESUMO_PRODUCAO; valueOf throws if no such constant exists.
		ArquivoTemporarioIdentificadorEnum identificador = ArquivoTemporarioIdentificadorEnum.valueOf("RELATORIO_SERIE_HISTORICA_" + tipo.name());
		// Takes the first file the service lists for this user and identifier.
		return arquivoService.getUltimosCincoArquivosTemporariosByUsuarioIdAndIdentificador(usuario, identificador).get(0);
	}

	@Test
	void pedidoDePdfGuardaOArquivoProntoENotificaAChave() throws Exception {
		// The list allows concurrent writes because file notifications may arrive from the job's
		// thread while the test reads the list.
		List<RelatorioArquivoAsyncMessage> listaDeArquivos = new CopyOnWriteArrayList<>();
		jobManager.<RelatorioArquivoAsyncMessage>subscribe(new RelatorioArquivoAsyncKey(USUARIO_PDF), listaDeArquivos::add);
		RelatorioFichasAsyncMessage mensagem = gerar(USUARIO_PDF, PainelFichasQuadroTypes.RESUMO_PRODUCAO, QuadroType.JASPER_REPORTS_PDF);

		assertNull(mensagem.getException());
		byte[] pdf = mensagem.getReport();
		// A PDF starts with the ASCII bytes "%PDF".
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
		// Reads the text of the first page to check that the report holds a type title and the
		// last month.
		String texto = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
		assertTrue(texto.contains("Ficha de cadastro individual") && texto.contains("Março/2024"), texto);
		ArquivoTemporario arquivo = ultimoArquivo(USUARIO_PDF, PainelFichasQuadroTypes.RESUMO_PRODUCAO);
		assertEquals(ArquivoTemporarioStatusEnum.PRONTO, arquivo.getStatus());
		// The stored file must hold exactly the bytes the message returned.
		assertArrayEquals(pdf, arquivoService.getArquivoTemporario(arquivo.getId()).getArquivo());
		// the file list was told of the new file (PROCESSANDO) and of its end (PRONTO)
		assertTrue(listaDeArquivos.size() >= 2 && listaDeArquivos.stream().allMatch(
				m -> m.getIdUsuario() == USUARIO_PDF && m.getIdentificadorArquivo() == ArquivoTemporarioIdentificadorEnum.RELATORIO_SERIE_HISTORICA_RESUMO_PRODUCAO),
				listaDeArquivos.toString());
	}

	@Test
	void pedidoDeCsvTrazAsLinhasPorUnidade() throws Exception {
		RelatorioFichasAsyncMessage mensagem = gerar(USUARIO_CSV, PainelFichasQuadroTypes.RESUMO_PRODUCAO, QuadroType.CSV_FILE);

		// The January individual-registration row matches the query test (2;1;1) and includes the
		// unit's CNES and name; the zero February care row leaves those columns empty.
		List<String> linhas = Arrays.asList(new String(mensagem.getReport(), StandardCharsets.UTF_8).split("\n"));
		assertTrue(linhas.contains("Fichas de cadastro;2024;1;Ficha de cadastro individual;2;1;1;1234567;UBS Centro;;;;;;"), linhas.toString());
		assertTrue(linhas.contains("Fichas de produção;2024;2;Ficha de atendimento individual;0;0;0;;;;;;;;"), linhas.toString());
		assertEquals(ArquivoTemporarioStatusEnum.PRONTO, ultimoArquivo(USUARIO_CSV, PainelFichasQuadroTypes.RESUMO_PRODUCAO).getStatus());
	}

	@Test
	void tipoSemSerieHistoricaTerminaComErroNoArquivoENaMensagem() throws Exception {
		// Individual care is a type with no historical series, so the job must fail.
		RelatorioFichasAsyncMessage mensagem = gerar(USUARIO_ERRO, PainelFichasQuadroTypes.ATENDIMENTO_INDIVIDUAL, QuadroType.JASPER_REPORTS_PDF);

		// A failed job returns no report bytes, only the exception, and its file is left with
		// status ERRO.
		assertNull(mensagem.getReport());
		assertEquals("Tipo de ficha Atendimento individual não permite relatório de série histórica", mensagem.getException().getMessage());
		assertEquals(ArquivoTemporarioStatusEnum.ERRO, ultimoArquivo(USUARIO_ERRO, PainelFichasQuadroTypes.ATENDIMENTO_INDIVIDUAL).getStatus());
	}
}
