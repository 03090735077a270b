package br.gov.alnovex.report.business.impl.producaoseriehistorica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.ReportJasperService;
import br.gov.alnovex.report.business.impl.producaoseriehistorica.procedimentosconsolidado.QueryReportProducaoSerieHistoricaProcedimentosConsolidados;
import br.gov.alnovex.report.business.impl.producaoseriehistorica.resumoproducao.QueryReportProducaoSerieHistoricaResumoProducao;
import br.gov.alnovex.report.business.impl.producaoseriehistorica.resumoproducao.QueryReportProducaoSerieHistoricaResumoProducao.ResultDTO;
import br.gov.alnovex.report.common.api.painelquadros.QuadroType;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaDto;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaSeletor;
import br.gov.braretro.common.utils.date.EsusDataUtil;
import br.ufsc.bridge.csv.WriterCsv;
import br.ufsc.bridge.pec.backend.integration.WriteableCsv;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

import lombok.Getter;
import lombok.Setter;

/**
 * Série histórica de produção, mês a mês: para o resumo de produção as fichas de cadastro e as de
 * produção de cada tipo (com os cidadãos identificados ou não), para os procedimentos consolidados
 * a soma de cada procedimento. Em PDF uma linha por mês e descrição; em CSV também por unidade,
 * equipe, profissional e categoria profissional.
 */
@Service
public class RelatorioProducaoSerieHistoricaServiceImpl {

	private static final String LAYOUT = "/relatorios/producaoseriehistorica/RelatorioProducaoSerieHistorica.jrxml";

	@Inject
	private QueryReportProducaoSerieHistoricaResumoProducao queryResumoProducao;

	@Inject
	private QueryReportProducaoSerieHistoricaProcedimentosConsolidados queryProcedimentosConsolidados;

	@Inject
	private ReportJasperService reportJasperService;

	public byte[] downloadReportSync(RelatorioProducaoSerieHistoricaDto dto) throws ETLException {
		RelatorioProducaoSerieHistoricaSeletor seletor = dto.getSeletor();
		List<Linha> linhas = new ArrayList<>();
		switch (dto.getTypes()) {
		case RESUMO_PRODUCAO:
			ResultDTO resultado = new ResultDTO();
			resultado.setFichasDeCadastros(queryResumoProducao.loadFichasDeCadastros(seletor, dto.getQuadroType()));
			resultado.setFichasDeProducao(queryResumoProducao.loadFichasDeProducao(seletor, dto.getQuadroType()));
			adicionar(linhas, "Fichas de cadastro", resultado.getFichasDeCadastros());
			adicionar(linhas, "Fichas de produção", resultado.getFichasDeProducao());
			break;
		case PROCEDIMENTO_CONSOLIDADOS:
			adicionar(linhas, "Procedimentos consolidados", queryProcedimentosConsolidados.load(seletor, dto.getQuadroType()));
			break;
		default:
			throw new ETLException("Tipo de ficha " + dto.getTypes().getName() + " não permite relatório de série histórica");
		}

		String titulo = "Série histórica - " + dto.getTypes().getName();
		String gerado = "Gerado em " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()) + " por " + seletor.getUsuarioNome();
		if (QuadroType.CSV_FILE.equals(dto.getQuadroType())) {
			return csv(titulo, filtros(seletor), gerado, linhas);
		}
		Map<String, Object> parametros = new LinkedHashMap<>();
		parametros.put("TITULO", titulo);
		parametros.put("FILTROS", filtros(seletor).entrySet().stream().map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining("\n")));
		parametros.put("GERADO", gerado);
		return reportJasperService.exportPdf(LAYOUT, parametros, linhas);
	}

	/**
	 * The rows of the query (QueryDTO or ResultDTO, which share their property names) under the
	 * group given.
	 */
	private static void adicionar(List<Linha> linhas, String grupo, Collection<?> dtos) {
		for (Object dto : dtos) {
			Linha linha = new Linha();
			BeanUtils.copyProperties(dto, linha);
			linha.setGrupo(grupo);
			linhas.add(linha);
		}
	}

	private static Map<String, String> filtros(RelatorioProducaoSerieHistoricaSeletor seletor) {
		Map<String, String> filtros = new LinkedHashMap<>();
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
		filtros.values().removeIf(Objects::isNull);
		return filtros;
	}

	private static byte[] csv(String titulo, Map<String, String> filtros, String gerado, List<Linha> linhas) {
		WriteableCsv csv = new WriterCsv();
		csv.append(titulo);
		csv.newLine();
		for (Map.Entry<String, String> filtro : filtros.entrySet()) {
			linhaCsv(csv, filtro.getKey(), filtro.getValue());
		}
		linhaCsv(csv, gerado);
		csv.newLine();
		linhaCsv(csv, "Grupo", "Ano", "Mês", "Descrição", "Quantidade", "Identificados", "Não identificados", "CNES", "Unidade de saúde", "INE",
				"Equipe", "CNS do profissional", "Profissional", "CBO", "Categoria profissional");
		for (Linha linha : linhas) {
			linhaCsv(csv, linha.getGrupo(), linha.getNuAno(), linha.getNuMes(), linha.getDescricao(), linha.getValue(), linha.getIdentificados(),
					linha.getNaoIdentificados(), linha.getNuCnes(), linha.getNoUnidadeSaude(), linha.getNuIne(), linha.getNoEquipe(), linha.getNuCns(),
					linha.getNoProfissional(), linha.getNuGrupoCbo(), linha.getDsGrupoCbo());
		}
		return csv.toByteArray();
	}

	private static void linhaCsv(WriteableCsv csv, Object... celulas) {
		for (int i = 0; i < celulas.length; i++) {
			if (i > 0) {
				csv.separator();
			}
			csv.append(celulas[i] == null ? "" : celulas[i].toString());
		}
		csv.newLine();
	}

	/**
	 * One row of the report: a month and a description with its value, and, in a CSV, the unit,
	 * team, professional and CBO group it was counted for.
	 */
	@Getter
	@Setter
	public static class Linha {

		private String grupo;
		private Integer nuAno;
		private Integer nuMes;
		private String descricaoMesAno;
		private String descricao;
		private Integer value;
		private Integer identificados;
		private Integer naoIdentificados;
		private String nuCnes;
		private String noUnidadeSaude;
		private String nuIne;
		private String noEquipe;
		private String nuCns;
		private String noProfissional;
		private String nuGrupoCbo;
		private String dsGrupoCbo;
	}
}
