package br.gov.alnovex.report.business.impl.relatorioficha;

import static br.gov.alnovex.report.business.impl.CabecalhoRelatorio.linhaCsv;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.CabecalhoRelatorio;
import br.gov.alnovex.report.business.impl.ReportJasperService;
import br.gov.alnovex.report.common.api.painelquadros.QuadroConfig;
import br.gov.alnovex.report.common.api.painelquadros.QuadroType;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.ufsc.bridge.pec.backend.integration.WriteableCsv;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * O relatório do painel de um tipo de ficha: os grupos de informação (quadros) escolhidos, na
 * ordem do painel, cada um uma tabela com o seu título; em PDF ou em CSV.
 */
@Service
public class PainelFichasQuadroReportServiceImpl {

	private static final String LAYOUT = "/relatorios/relatoriofichas/RelatorioPainelFichas.jrxml";

	@Inject
	private PainelFichasQuadroManager painelFichasQuadroManager;

	@Inject
	private ReportJasperService reportJasperService;

	/**
	 * Mutates selectors. Its dynamic filters end as the chosen ones plus whatever the last chosen
	 * quadro's load left in them, and those are what the header shows.
	 */
	public byte[] downloadReport(PainelFichasQuadroTypes type, QuadroType quadroType, RelatorioFichaSeletor selectors) throws ETLException {
		Map<String, QuadroConfig<?, ?>> quadros = painelFichasQuadroManager.loadQuadros(type);
		if (quadros.isEmpty()) {
			throw new ETLException("O painel " + type.getName() + " não tem grupos de informação.");
		}
		// each quadro starts from the filters chosen, whatever default filters the previous one put
		Map<DynamicSelector<?>, List<?>> escolhidos = new LinkedHashMap<>(selectors.getDynamicSeletors());
		List<Tabela> tabelas = new ArrayList<>();
		for (Map.Entry<String, QuadroConfig<?, ?>> quadro : quadros.entrySet()) {
			// Chosen by class name. A chosen name not in the panel is ignored, and the panel's
			// order, not the selector's, sets the order of the tables.
			if (selectors.getQuadros().contains(quadro.getKey())) {
				selectors.getDynamicSeletors().clear();
				selectors.getDynamicSeletors().putAll(escolhidos);
				tabelas.add(tabela(quadro.getValue(), selectors));
			}
		}
		return render(quadroType, type.getTitle(), selectors, tabelas);
	}

	@SuppressWarnings("unchecked")
	private static <D> Tabela tabela(QuadroConfig<?, D> quadro, RelatorioFichaSeletor selectors) {
		List<List<Object>> linhas = new ArrayList<>();
		// Unchecked cast: each quadro is assumed to accept a RelatorioFichaSeletor.
		for (D linha : ((QuadroConfig<RelatorioFichaSeletor, D>) quadro).loadData(selectors)) {
			linhas.add(quadro.getValores(linha));
		}
		return new Tabela(quadro.getTitle(), quadro.getColunas(), linhas);
	}

	/**
	 * The report of the tables given, under the head of the title and the selector's filters.
	 */
	public byte[] render(QuadroType quadroType, String titulo, VirtualFactSelector selectors, List<Tabela> tabelas) throws ETLException {
		CabecalhoRelatorio cabecalho = new CabecalhoRelatorio(titulo, selectors);
		if (QuadroType.CSV_FILE.equals(quadroType)) {
			WriteableCsv csv = cabecalho.csv();
			for (Tabela tabela : tabelas) {
				// Each table in the CSV is a title line, a head line, its rows, then a blank line.
				linhaCsv(csv, tabela.getTitulo());
				linhaCsv(csv, tabela.getColunas().toArray());
				for (List<Object> linha : tabela.getLinhas()) {
					linhaCsv(csv, linha.toArray());
				}
				csv.newLine();
			}
			return csv.toByteArray();
		}
		List<LinhaPdf> linhas = new ArrayList<>();
		// The index i becomes ordem, which tells the rows of one table from those of the next.
		for (int i = 0; i < tabelas.size(); i++) {
			Tabela tabela = tabelas.get(i);
			// An empty table still gets one row, with the message in its first cell.
			if (tabela.getLinhas().isEmpty()) {
				linhas.add(new LinhaPdf(i, tabela, List.<Object>of("Nenhum registro encontrado.")));
			}
			for (List<Object> linha : tabela.getLinhas()) {
				linhas.add(new LinhaPdf(i, tabela, linha));
			}
		}
		return reportJasperService.exportPdf(LAYOUT, cabecalho.parametros(), linhas);
	}

	/**
	 * A table of the report: the title, the column heads and the rows of cells.
	 */
	@Getter
	@AllArgsConstructor
	public static class Tabela {
		private final String titulo;
		private final List<String> colunas;
		private final List<List<Object>> linhas;
	}

	/**
	 * A row of the PDF: the table it is in (ordem, titulo, the heads of up to 4 columns) and its
	 * cells.
	 */
	@Getter
	public static class LinhaPdf {
		private final Integer ordem;
		private final String titulo;
		private final String coluna1;
		private final String coluna2;
		private final String coluna3;
		private final String coluna4;
		private final String valor1;
		private final String valor2;
		private final String valor3;
		private final String valor4;

		/**
		 * Only the first four heads and cells are kept, so a fifth column is dropped. Missing or
		 * null cells become null.
		 */
		LinhaPdf(int ordem, Tabela tabela, List<Object> valores) {
			this.ordem = ordem;
			this.titulo = tabela.getTitulo();
			coluna1 = celula(tabela.getColunas(), 0);
			coluna2 = celula(tabela.getColunas(), 1);
			coluna3 = celula(tabela.getColunas(), 2);
			coluna4 = celula(tabela.getColunas(), 3);
			valor1 = celula(valores, 0);
			valor2 = celula(valores, 1);
			valor3 = celula(valores, 2);
			valor4 = celula(valores, 3);
		}

		private static String celula(List<?> celulas, int i) {
			// Example: with 2 columns, coluna3 and coluna4 are null.
			return i < celulas.size() && celulas.get(i) != null ? celulas.get(i).toString() : null;
		}
	}
}
