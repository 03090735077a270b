/*
 * Three public entry points (extract PDF, history PDF and zipped CSV) all go through iniciar.
 * iniciar registers the caller's key and returns at once, then runs gerar on the
 * CADASTRO_INDIVIDUAL report pool. gerar checks that consolidated processing is available and
 * saves a PROCESSANDO file row. It then loads the data with QueryRelatorioCadastroIndividual,
 * passes it to the chosen Gerador and records PRONTO or an error status. Whatever the outcome, the
 * finally block notifies the file list, sends the result on the key and unregisters both channels.
 */
package br.gov.alnovex.report.business.impl.consolidado.cadastro;

import br.gov.alnovex.report.business.api.arquivo.ArquivoTemporarioService;
import br.gov.alnovex.report.business.api.consolidado.LoadRelatorioCadastroIndividualService;
import br.gov.alnovex.report.business.api.consolidado.RelatoriosConsolidadosAsyncKey;
import br.gov.alnovex.report.business.api.consolidado.RelatoriosConsolidadosAsyncMessage;
import br.gov.alnovex.report.business.api.etl.ReportEtlDadosProcessamentoService;
import br.gov.alnovex.report.business.impl.ReportJasperService;
import br.gov.alnovex.report.business.impl.ReportThreadPoolManager;
import br.gov.alnovex.report.business.impl.arquivo.ArquivoTemporarioExceptionUtils;
import br.gov.alnovex.report.business.impl.arquivo.ArquivoTemporarioNotifierService;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.RelatorioConsolidadoForm;
import br.gov.bradebex.esus.async.AsyncJobManager;
import br.gov.bradebex.esus.async.JobAlreadyStartedException;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporario;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioFormatoEnum;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioIdentificadorEnum;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioStatusEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Gera o relatório de situação do território em segundo plano: registra o pedido do usuário,
 * guarda o arquivo (processando, depois pronto ou com erro), avisa a lista de arquivos e, ao fim,
 * manda o arquivo ou o erro à chave do pedido.
 */
@Service
public class LoadRelatorioCadastroIndividualServiceImpl implements LoadRelatorioCadastroIndividualService {

	private static final Logger log = LoggerFactory.getLogger(LoadRelatorioCadastroIndividualServiceImpl.class);

	/**
	 * Classpath layout passed to ReportJasperService.exportPdf for both PDF variants.
	 */
	private static final String LAYOUT = "/relatorios/consolidado/RelatorioCadastroConsolidado.jrxml";
	/**
	 * Tags this report's ArquivoTemporario rows and its file-list notifications; the same value is
	 * used for saving and for every notifyUpdate.
	 */
	private static final ArquivoTemporarioIdentificadorEnum IDENTIFICADOR = ArquivoTemporarioIdentificadorEnum.RELATORIO_SITUACAO_TERRITORIO;
	/**
	 * Added to the PDF filters and the CSV only when mensagemVinculacaoEquipe finds more than one
	 * team.
	 */
	private static final String MENSAGEM_VINCULACAO_EQUIPE = "Os dados incluem as equipes vinculadas à equipe selecionada.";

	@Inject
	private AsyncJobManager jobManager;

	@Inject
	private ArquivoTemporarioService arquivoService;

	@Inject
	private ArquivoTemporarioNotifierService arquivoTemporarioNotifierService;

	@Inject
	private ReportEtlDadosProcessamentoService reportEtlDadosProcessamentoService;

	@Inject
	private QueryRelatorioCadastroIndividual queryRelatorioCadastroIndividual;

	@Inject
	private ReportJasperService reportJasperService;

	@Inject
	private ReportThreadPoolManager reportThreadPoolManager;

	@Override
	public void getRelatorioCadastro(RelatorioConsolidadoForm form, RelatoriosConsolidadosAsyncKey key) throws JobAlreadyStartedException {
		// Each lambda captures the form, so a Gerador needs only the loaded data and the
		// processing date; false keeps just the last month.
		iniciar(form, key, ArquivoTemporarioFormatoEnum.PDF, (dados, processamento) -> pdf(form, dados, processamento, false));
	}

	@Override
	public void getRelatorioCadastroHistorico(RelatorioConsolidadoForm form, RelatoriosConsolidadosAsyncKey key) throws JobAlreadyStartedException {
		// true keeps every month of the period.
		iniciar(form, key, ArquivoTemporarioFormatoEnum.PDF, (dados, processamento) -> pdf(form, dados, processamento, true));
	}

	@Override
	public void getRelatorioCadastroCsv(RelatorioConsolidadoForm form, RelatoriosConsolidadosAsyncKey key) throws JobAlreadyStartedException {
		// The CSV variant has no extract-or-history choice and is returned zipped.
		iniciar(form, key, ArquivoTemporarioFormatoEnum.CSV, (dados, processamento) -> csv(form, dados, processamento));
	}

	private void iniciar(RelatorioConsolidadoForm form, RelatoriosConsolidadosAsyncKey key, ArquivoTemporarioFormatoEnum formato, Gerador gerador)
			throws JobAlreadyStartedException {
		// registerJob may throw JobAlreadyStartedException, which reaches the caller before any
		// work is scheduled.
		jobManager.registerJob(key);
		// The returned future is dropped, so gerar must report its own outcome through the key;
		// for that reason it catches every Exception.
		CompletableFuture.runAsync(() -> gerar(form, key, formato, gerador), reportThreadPoolManager.getCallerBy(PainelFichasQuadroTypes.CADASTRO_INDIVIDUAL));
	}

	/**
	 * Nada é guardado enquanto os consolidados não foram processados: o erro vai só na mensagem.
	 */
	private void gerar(RelatorioConsolidadoForm form, RelatoriosConsolidadosAsyncKey key, ArquivoTemporarioFormatoEnum formato, Gerador gerador) {
		// Passed into the message in both outcomes.
		Boolean csv = ArquivoTemporarioFormatoEnum.CSV == formato;
		RelatoriosConsolidadosAsyncMessage result = null;
		ArquivoTemporario arquivoTemporario = null;
		try {
			// This date becomes the "Dados processados em" part of the PDF and the CSV's
			// processing date.
			Date processamento = reportEtlDadosProcessamentoService.assertLockProcessamentoConsolidados().getDataProcessamentoConsolidados();

			arquivoTemporario = arquivoService.saveArquivoTemporarioAsProcessando(key.getIdUsuario(), IDENTIFICADOR, formato);
			// First notification: the list now shows the new row as processing.
			arquivoTemporarioNotifierService.notifyUpdate(key.getIdUsuario(), IDENTIFICADOR);

			// Filled from the user's access before generation; pdf reads it for the Estado filter.
			form.setNomeEstado(form.getUserData().getAcesso().getUfNome());
			byte[] report = gerador.gerar(queryRelatorioCadastroIndividual.load(form), processamento);

			// Content and PRONTO are written in one call, so a PRONTO row always has its bytes.
			arquivoService.updateArquivoTemporarioAndStatus(arquivoTemporario.getId(), report, ArquivoTemporarioStatusEnum.PRONTO);
			result = new RelatoriosConsolidadosAsyncMessage(report, null, csv);
		} catch (Exception e) {
			// Failures from any step land here, including those from the Gerador, whose signature
			// throws Exception.
			log.error(e.getMessage(), e);
			// ETLValidacaoException maps to ERRO_VALIDACAO and any other exception to ERRO; a null
			// arquivoTemporario (failure before saving) leaves no row to change.
			arquivoService.updateStatusArquivoTemporario(arquivoTemporario, ArquivoTemporarioExceptionUtils.exceptionToStatus(e));
			result = new RelatoriosConsolidadosAsyncMessage(null, e, csv);
		} finally {
			// the file list hears of the end before the screen, which stops listening at the end
			arquivoTemporarioNotifierService.notifyUpdate(key.getIdUsuario(), IDENTIFICADOR);
			// Sent after the file list is updated, and before the registrations are dropped.
			jobManager.notify(key, result);
			// Unregistering frees the key, so the same user can start a new job.
			jobManager.unregisterJob(key);
			arquivoTemporarioNotifierService.unregisterJob(key.getIdUsuario());
		}
	}

	/**
	 * O CSV de RelatorioCadastroIndividualCsv, compactado.
	 */
	private static byte[] csv(RelatorioConsolidadoForm form, QueryRelatorioCadastroIndividual.DTO dados, Date processamento) throws IOException {
		RelatorioCadastroIndividualCsv relatorio = new RelatorioCadastroIndividualCsv();
		relatorio.setSeletor(form);
		relatorio.setData(dados);
		relatorio.setDataProcessamento(processamento);
		relatorio.setUsuario(form.getUserData().getUsuario().getNome());
		relatorio.setMensagemVinculacaoEquipe(mensagemVinculacaoEquipe(form));

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// try-with-resources closes the zip stream, which writes the end of the archive.
		// toByteArray runs after that, so the bytes form a complete zip with a single entry.
		try (ZipOutputStream arquivos = new ZipOutputStream(zip)) {
			arquivos.putNextEntry(new ZipEntry("relatorioConsolidadoCadastros.csv"));
			arquivos.write(relatorio.generateCsv());
			arquivos.closeEntry();
		}
		return zip.toByteArray();
	}

	private static String mensagemVinculacaoEquipe(RelatorioConsolidadoForm form) {
		// A single id means only the main team, so the message appears only when at least one
		// linked team exists; a null list gives no message.
		List<Long> equipes = form.getIdsEquipesVinculadasMaisIdEquipePrincipal();
		return equipes != null && equipes.size() > 1 ? MENSAGEM_VINCULACAO_EQUIPE : null;
	}

	/**
	 * O histórico traz cada mês do período; o extrato, só o último.
	 */
	private byte[] pdf(RelatorioConsolidadoForm form, QueryRelatorioCadastroIndividual.DTO dados, Date processamento, boolean historico) throws Exception {
		// meses must not be empty, because get(size - 1) throws on an empty list. With months m1,
		// m2 and m3, the extract keeps only rows whose data equals m3, while the history keeps all
		// rows.
		List<Long> meses = QueryRelatorioCadastroIndividualBase.meses(form);
		Long ultimoMes = meses.get(meses.size() - 1);
		List<Linha> linhas = linhas(dados).stream().filter(linha -> historico || linha.getData().equals(ultimoMes)).collect(Collectors.toList());

		Map<String, String> filtros = new LinkedHashMap<>();
		filtros.put("Estado", form.getNomeEstado());
		filtros.put("Município", form.getDescricaoMunicipio());
		filtros.put("Unidade de saúde", form.getDescricaoUnidadeSaude() == null ? "Todos" : form.getDescricaoUnidadeSaude());
		filtros.put("Equipe", form.getDescricaoEquipe() == null ? "Todos" : form.getDescricaoEquipe());
		// Period from the first to the last month, e.g. competencia(m1) a competencia(m3).
		filtros.put("Competência", QueryRelatorioCadastroIndividualBase.competencia(meses.get(0)) + " a " + QueryRelatorioCadastroIndividualBase.competencia(ultimoMes));
		// Removing through values() deletes whole entries, so a missing filter yields no "Key:
		// null" line. The LinkedHashMap keeps the insertion order for the FILTROS text.
		filtros.values().removeIf(valor -> valor == null);
		String mensagem = mensagemVinculacaoEquipe(form);

		// SimpleDateFormat is not thread-safe, so each call, running on a pool thread, makes its
		// own.
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy 'às' HH:mm");
		Map<String, Object> parametros = new LinkedHashMap<>();
		parametros.put("TITULO", "Relatório de situação do território - " + (historico ? "histórico" : "extrato de " + QueryRelatorioCadastroIndividualBase.competencia(ultimoMes)));
		// Filters are joined one per line; the team message, when present, becomes the last line.
		parametros.put("FILTROS", filtros.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining("\n"))
				+ (mensagem == null ? "" : "\n" + mensagem));
		// Two times: when the consolidated data were processed and when this file was generated.
		parametros.put("GERADO", "Dados processados em " + formato.format(processamento) + ". Gerado em " + formato.format(new Date()) + " por "
				+ form.getUserData().getUsuario().getNome() + ".");
		return reportJasperService.exportPdf(LAYOUT, parametros, linhas);
	}

	/**
	 * As linhas de cada quadro, mês a mês.
	 */
	private static List<Linha> linhas(QueryRelatorioCadastroIndividual.DTO dados) {
		// Sections are appended in a fixed order and each is sorted by month, so the PDF rows run
		// section by section, then month by month.
		List<Linha> linhas = new ArrayList<>();
		List<Linha> quadro = new ArrayList<>();
		// Each summary item yields two rows, the territory total and the refusals.
		for (QueryRelatorioCadastroIndividualResumoCadastro.DTO resumo : dados.getResumoCadastro()) {
			quadro.add(new Linha("Resumo do cadastro", resumo.getData(), resumo.getCompetencia(), resumo.getDescricao() + ": total no território",
					resumo.getTotalTerritorio(), null, null));
			quadro.add(new Linha("Resumo do cadastro", resumo.getData(), resumo.getCompetencia(), resumo.getDescricao() + ": recusa do cadastro",
					resumo.getTotalRecusaCadastro(), null, null));
		}
		adicionar(linhas, quadro);
		adicionar(linhas, itens("Domicílios: situação de moradia e saneamento", dados.getDomicilios()));
		adicionar(linhas, itens("Pessoas com deficiência", dados.getPessoasDeficiencia()));
		adicionar(linhas, itens("Situação de rua", dados.getSituacaoRua()));
		quadro = new ArrayList<>();
		// Sociodemographic rows also carry male and female counts; their competência is computed
		// from data rather than read from the DTO.
		for (QueryRelatorioCadastroIndividualUsuarioSituacaoSocioDemografica.DTO faixa : dados.getUsuarioSituacaoSocioDemografica()) {
			quadro.add(new Linha("Situação sociodemográfica", faixa.getData(), QueryRelatorioCadastroIndividualBase.competencia(faixa.getData()),
					faixa.getFaixaEtaria().getNome(), faixa.getQuantidadeTotal(), faixa.getQuantidadeMasculino(), faixa.getQuantidadeFeminino()));
		}
		adicionar(linhas, quadro);
		return linhas;
	}

	/**
	 * The description gets ": subDescricao" only when one exists, e.g. "A" with sub "B" becomes
	 * "A: B".
	 */
	private static List<Linha> itens(String secao, List<? extends QueryRelatorioCadastroIndividualBase.ItemDTO> itens) {
		return itens.stream().map(item -> new Linha(secao, item.getData(), item.getCompetencia(),
				item.getSubDescricao() == null ? item.getDescricao() : item.getDescricao() + ": " + item.getSubDescricao(), item.getQuantidade(), null, null))
				.collect(Collectors.toList());
	}

	private static void adicionar(List<Linha> linhas, List<Linha> quadro) {
		// List.sort is stable, so rows of the same month keep their query order; a null data makes
		// the comparator throw.
		quadro.sort(Comparator.comparing(Linha::getData));
		linhas.addAll(quadro);
	}

	/**
	 * Lets each entry point supply only its format-specific step while gerar keeps the shared
	 * bookkeeping. It throws Exception so that PDF and IO failures both reach gerar's catch.
	 */
	@FunctionalInterface
	private interface Gerador {

		byte[] gerar(QueryRelatorioCadastroIndividual.DTO dados, Date processamento) throws Exception;
	}

	/**
	 * Uma linha do PDF: um item de um quadro num mês; na situação sociodemográfica, também por sexo.
	 */
	@Getter
	@AllArgsConstructor
	public static class Linha {

		private final String secao;
		/**
		 * Month key that pdf compares with the last of meses and that adicionar sorts by.
		 */
		private final Long data;
		private final String competencia;
		private final String descricao;
		private final Long quantidade;
		/**
		 * Null except in the sociodemographic section, as is feminino.
		 */
		private final Long masculino;
		private final Long feminino;
	}
}
