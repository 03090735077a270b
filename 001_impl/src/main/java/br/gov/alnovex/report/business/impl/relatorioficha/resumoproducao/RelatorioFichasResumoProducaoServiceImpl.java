/*
 * Builds the production summary report. For each group of ficha types it mounts that type's
 * virtual fact as a subquery, counts its rows and, where the type identifies the citizen, counts
 * the rows with a usable CNS. It then passes the two tables, cadastro first and production second,
 * to the shared panel renderer in the requested output format.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.resumoproducao;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.producaoseriehistorica.resumoproducao.QueryReportProducaoSerieHistoricaResumoProducao;
import br.gov.alnovex.report.business.impl.relatorioficha.PainelFichasQuadroReportServiceImpl;
import br.gov.alnovex.report.business.impl.relatorioficha.PainelFichasQuadroReportServiceImpl.Tabela;
import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadros.QuadroType;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.core.types.dsl.Wildcard;
import com.querydsl.sql.SQLQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * O resumo de produção do período: as fichas de cada tipo, de cadastro e de produção, e, para os
 * tipos que identificam o cidadão, quantas o identificam pelo CNS.
 */
@Service
public class RelatorioFichasResumoProducaoServiceImpl {

	/**
	 * Four headers match the four cells added per row in tabela. Types that do not identify the
	 * citizen fill the last two cells with null.
	 */
	private static final List<String> COLUNAS = Arrays.asList("Tipo de ficha", "Quantidade", "Identificados", "Não identificados");

	@Inject
	private SQLContext sqlContext;

	@Inject
	private QueryReportProducaoSerieHistoricaResumoProducao queryResumoProducao;

	@Inject
	private PainelFichasQuadroReportServiceImpl painelFichasQuadroReportServiceImpl;

	@Transactional
	public byte[] downloadReport(QuadroType quadroType, RelatorioFichaSeletor selectors) throws ETLException {
		// Row order inside each table follows the order of the types listed here.
		List<Tabela> tabelas = Arrays.asList(
				tabela("Fichas de cadastro", selectors, PainelFichasQuadroTypes.CADASTRO_INDIVIDUAL, PainelFichasQuadroTypes.CADASTRO_DOMICILIAR),
				tabela("Fichas de produção", selectors, PainelFichasQuadroTypes.ATENDIMENTO_DOMICILIAR, PainelFichasQuadroTypes.ATENDIMENTO_INDIVIDUAL,
						PainelFichasQuadroTypes.ATENDIMENTO_ODONTOLOGICO, PainelFichasQuadroTypes.ATIVIDADE_COLETIVA,
						PainelFichasQuadroTypes.AVALIACAO_ELEGIBILIDADE, PainelFichasQuadroTypes.COMPLEMENTAR_ZIKA,
						PainelFichasQuadroTypes.MARCADORES_CONSUMO_ALIMENTAR, PainelFichasQuadroTypes.PROCEDIMENTO_INDIVIDUALIZADO,
						PainelFichasQuadroTypes.VACINACAO, PainelFichasQuadroTypes.VISITA_DOMICILIAR));
		// The summary title comes from the RESUMO_PRODUCAO type, while quadroType chooses the
		// output format (PDF or CSV).
		return painelFichasQuadroReportServiceImpl.render(quadroType, PainelFichasQuadroTypes.RESUMO_PRODUCAO.getTitle(), selectors, tabelas);
	}

	/**
	 * One row per type: its title, the fichas of the period, and for the types that identify the
	 * citizen those whose CNS is neither empty nor the padded placeholder, and the others.
	 */
	private Tabela tabela(String titulo, RelatorioFichaSeletor selectors, PainelFichasQuadroTypes... tipos) throws ETLException {
		List<List<Object>> linhas = new ArrayList<>();
		for (PainelFichasQuadroTypes tipo : tipos) {
			// The same alias must both build the virtual fact (its column paths hang off it) and
			// name the subquery in from(). Otherwise, nuCns and the other columns would refer to
			// an unknown table.
			SimplePath<Void> PATH_VF = Expressions.path(Void.class, "virtualFact");
			VirtualFact<VirtualFactSelector> virtualFact = queryResumoProducao.createVirtualFact(tipo, PATH_VF);
			// COUNT over an expression skips nulls, and nullif turns the placeholder CNS into
			// null. Rows with a null or placeholder nuCns are therefore left out. Example: 10
			// rows, 3 null and 2 placeholder give identificados = 5.
			NumberExpression<Long> identificados = Expressions.stringPath(PATH_VF, "nuCns").nullif("0              ").count();
			SQLQuery<?> query = sqlContext.newQuery().from(virtualFact.getQuery(selectors), PATH_VF);
			// Only this branch reads nuCns, so it must be limited to types whose virtual fact
			// selects that column.
			if (queryResumoProducao.showValueIdentificado(tipo)) {
				Tuple tuple = query.select(Wildcard.count, identificados).fetchOne();
				long total = tuple.get(Wildcard.count);
				// Non-identified is derived, not queried. Continuing the example, total 10 minus
				// identified 5 gives 5.
				linhas.add(Arrays.<Object>asList(tipo.getTitle(), total, tuple.get(identificados), total - tuple.get(identificados)));
			} else {
				// A single COUNT(*), with no identification figures, so the last two cells stay
				// empty.
				linhas.add(Arrays.<Object>asList(tipo.getTitle(), query.select(Wildcard.count).fetchOne(), null, null));
			}
		}
		return new Tabela(titulo, COLUNAS, linhas);
	}
}
