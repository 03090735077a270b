package br.gov.alnovex.report.business.impl;

import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.braretro.common.utils.date.EsusDataUtil;
import br.ufsc.bridge.csv.WriterCsv;
import br.ufsc.bridge.pec.backend.integration.WriteableCsv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The head of a report of fichas: its title, the filters of the selector (period and lotação) and
 * who generated it when; as the parameters of a JasperReports layout (TITULO, FILTROS, GERADO) or
 * as the first lines of a CSV.
 */
public class CabecalhoRelatorio {

	private final String titulo;
	private final Map<String, String> filtros = new LinkedHashMap<>();
	private final String gerado;

	public CabecalhoRelatorio(String titulo, VirtualFactSelector seletor) {
		this.titulo = titulo;
		// Without a period, the Período filter is left out.
		if (seletor.getPeriodo() != null) {
			filtros.put("Período", EsusDataUtil.asDateString(seletor.getPeriodo().getDateInicial()) + " a "
					+ EsusDataUtil.asDateString(seletor.getPeriodo().getDateFinal()));
		}
		filtros.put("Estado", seletor.getNomeUnidadeFederacao());
		filtros.put("Município", seletor.getMunicipioNome());
		filtros.put("Unidade de saúde", seletor.getUnidadeSaudeNome());
		filtros.put("Equipe", seletor.getEquipeNome());
		filtros.put("Profissional", seletor.getProfissionalNomeComCns());
		filtros.put("CBO", seletor.getCboNome());
		// A null selector value drops its filter, so no line reads "Equipe: null". LinkedHashMap
		// keeps the order of insertion above.
		filtros.values().removeIf(Objects::isNull);
		// The time is taken when the header is built, not when the report is filled.
		gerado = "Gerado em " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()) + " por " + seletor.getUsuarioNome();
	}

	public Map<String, Object> parametros() {
		Map<String, Object> parametros = new LinkedHashMap<>();
		parametros.put("TITULO", titulo);
		// One "key: value" line per filter, e.g. "Município: X\nEquipe: Y".
		parametros.put("FILTROS", filtros.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining("\n")));
		parametros.put("GERADO", gerado);
		return parametros;
	}

	/**
	 * A CSV that starts with the title, one line per filter and the generation line, then a blank
	 * line.
	 */
	public WriteableCsv csv() {
		WriteableCsv csv = new WriterCsv();
		csv.append(titulo);
		csv.newLine();
		for (Map.Entry<String, String> filtro : filtros.entrySet()) {
			linhaCsv(csv, filtro.getKey(), filtro.getValue());
		}
		linhaCsv(csv, gerado);
		csv.newLine();
		return csv;
	}

	/**
	 * Cells are separated only between each other, a null cell is written empty, and the line is
	 * always ended.
	 */
	public static void linhaCsv(WriteableCsv csv, Object... celulas) {
		for (int i = 0; i < celulas.length; i++) {
			if (i > 0) {
				csv.separator();
			}
			csv.append(celulas[i] == null ? "" : celulas[i].toString());
		}
		csv.newLine();
	}
}
