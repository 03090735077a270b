package br.gov.alnovex.report.business.impl.producaoseriehistorica;

import static br.gov.alnovex.report.business.impl.CabecalhoRelatorio.linhaCsv;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.CabecalhoRelatorio;
import br.gov.alnovex.report.business.impl.ReportJasperService;
import br.gov.alnovex.report.business.impl.producaoseriehistorica.procedimentosconsolidado.QueryReportProducaoSerieHistoricaProcedimentosConsolidados;
import br.gov.alnovex.report.business.impl.producaoseriehistorica.resumoproducao.QueryReportProducaoSerieHistoricaResumoProducao;
import br.gov.alnovex.report.business.impl.producaoseriehistorica.resumoproducao.QueryReportProducaoSerieHistoricaResumoProducao.ResultDTO;
import br.gov.alnovex.report.common.api.painelquadros.QuadroType;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaDto;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaSeletor;
import br.ufsc.bridge.pec.backend.integration.WriteableCsv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

	/**
	 * Builds the whole report in memory and returns its bytes. The output is CSV when the quadro
	 * type is CSV_FILE, and PDF otherwise, including when the type is null.
	 */
	public byte[] downloadReportSync(RelatorioProducaoSerieHistoricaDto dto) throws ETLException {
		RelatorioProducaoSerieHistoricaSeletor seletor = dto.getSeletor();
		List<Linha> linhas = new ArrayList<>();
		switch (dto.getTypes()) {
		case RESUMO_PRODUCAO:
			ResultDTO resultado = new ResultDTO();
			resultado.setFichasDeCadastros(queryResumoProducao.loadFichasDeCadastros(seletor, dto.getQuadroType()));
			resultado.setFichasDeProducao(queryResumoProducao.loadFichasDeProducao(seletor, dto.getQuadroType()));
			// Cadastro rows are added before produção rows, and that is the row order of both
			// outputs.
			adicionar(linhas, "Fichas de cadastro", resultado.getFichasDeCadastros());
			adicionar(linhas, "Fichas de produção", resultado.getFichasDeProducao());
			break;
		case PROCEDIMENTO_CONSOLIDADOS:
			adicionar(linhas, "Procedimentos consolidados", queryProcedimentosConsolidados.load(seletor, dto.getQuadroType()));
			break;
		default:
			// Any other type is refused before a header is built.
			throw new ETLException("Tipo de ficha " + dto.getTypes().getName() + " não permite relatório de série histórica");
		}

		CabecalhoRelatorio cabecalho = new CabecalhoRelatorio("Série histórica - " + dto.getTypes().getName(), seletor);
		if (QuadroType.CSV_FILE.equals(dto.getQuadroType())) {
			return csv(cabecalho.csv(), linhas);
		}
		return reportJasperService.exportPdf(LAYOUT, cabecalho.parametros(), linhas);
	}

	/**
	 * The rows of the query (QueryDTO or ResultDTO, which share their property names) under the
	 * group given.
	 */
	private static void adicionar(List<Linha> linhas, String grupo, Collection<?> dtos) {
		for (Object dto : dtos) {
			Linha linha = new Linha();
			// Copies only properties whose names match and whose types fit. A query field renamed,
			// or given another type, silently leaves its column empty.
			BeanUtils.copyProperties(dto, linha);
			// Set after the copy, so a grupo property on the DTO cannot override it.
			linha.setGrupo(grupo);
			linhas.add(linha);
		}
	}

	private static byte[] csv(WriteableCsv csv, List<Linha> linhas) {
		// The heads must match, one by one, the values written below.
		linhaCsv(csv, "Grupo", "Ano", "Mês", "Descrição", "Quantidade", "Identificados", "Não identificados", "CNES", "Unidade de saúde", "INE",
				"Equipe", "CNS do profissional", "Profissional", "CBO", "Categoria profissional");
		for (Linha linha : linhas) {
			// value is written under Quantidade. descricaoMesAno is not written to the CSV.
			linhaCsv(csv, linha.getGrupo(), linha.getNuAno(), linha.getNuMes(), linha.getDescricao(), linha.getValue(), linha.getIdentificados(),
					linha.getNaoIdentificados(), linha.getNuCnes(), linha.getNoUnidadeSaude(), linha.getNuIne(), linha.getNoEquipe(), linha.getNuCns(),
					linha.getNoProfissional(), linha.getNuGrupoCbo(), linha.getDsGrupoCbo());
		}
		return csv.toByteArray();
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
