/*
 * Runs one aggregate query over the filtered cadastro-individual virtual fact for a fixed list of
 * yes/no questions. loadData adds two conditional sums per question and a final row count to one
 * select list, fetches the single resulting tuple and turns each question into a DTO with yes, no
 * and not-informed counts. Subclasses only pass the questions, whose order becomes the row order.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.QuadroConfigOpcoesDTO;
import br.gov.alnovex.report.business.impl.relatorioficha.commons.templates.QuadroConfigTemplateQuadroConfigOpcoesSemTotalDTO;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.core.types.dsl.Wildcard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

/**
 * Quadro de perguntas de sim ou não do cadastro individual, em uma consulta agregada: por pergunta,
 * as fichas com a flag 1 (sim), 0 (não), e as demais (não informado).
 */
public abstract class QuadroConfigRelatorioCadastroIndividualSimNao extends QuadroConfigTemplateQuadroConfigOpcoesSemTotalDTO {

	@Inject
	private SQLContext sqlContext;

	private final List<DynamicSelector<?>> perguntas;

	protected QuadroConfigRelatorioCadastroIndividualSimNao(DynamicSelector<?>... perguntas) {
		this.perguntas = Arrays.asList(perguntas);
	}

	@Override
	public Collection<QuadroConfigOpcoesDTO> loadData(RelatorioFichaSeletor selectors) {
		// Default filters go into selectors before getQuery reads them.
		RelatorioFichaCadastroIndividualSeletores.defineDefaultSelectors(selectors);
		SimplePath<Void> PATH_FATO = Expressions.path(Void.class, "fato");
		VirtualFactFichaCadastroIndividual virtual = new VirtualFactFichaCadastroIndividual(PATH_FATO, sqlContext);

		List<Expression<?>> selecao = new ArrayList<>();
		for (DynamicSelector<?> pergunta : perguntas) {
			NumberPath<Integer> flag = virtual.coluna(VirtualFactFichaCadastroIndividual.flag(pergunta));
			// Layout of selecao: question i has its yes sum at 2i and its no sum at 2i + 1;
			// coalesce yields 0 instead of null when no ficha matches.
			selecao.add(new CaseBuilder().when(flag.eq(1)).then(1).otherwise(0).sum().coalesce(0));
			selecao.add(new CaseBuilder().when(flag.eq(0)).then(1).otherwise(0).sum().coalesce(0));
		}
		// count(*) is appended last, after all pairs; with three questions it sits at index 6.
		NumberExpression<Long> total = Wildcard.count;
		selecao.add(total);

		// one aggregate row, also when no ficha matches
		Tuple tuple = sqlContext.newQuery()
				.from(virtual.getQuery(selectors), PATH_FATO)
				.select(selecao.toArray(new Expression<?>[0]))
				.fetchOne();

		List<QuadroConfigOpcoesDTO> result = new LinkedList<>();
		for (int i = 0; i < perguntas.size(); i++) {
			// Cast through Number because selecao holds Expression<?>, so the tuple value is
			// untyped.
			long sim = ((Number) tuple.get(selecao.get(2 * i))).longValue();
			long nao = ((Number) tuple.get(selecao.get(2 * i + 1))).longValue();
			QuadroConfigOpcoesDTO dto = new QuadroConfigOpcoesDTO();
			dto.setDescricao(perguntas.get(i).getLabel() + "?");
			dto.setQuantidadeSim(sim);
			dto.setQuantidadeNao(nao);
			// Counts fichas whose flag is neither 1 nor 0, including null: total 10, yes 6, no 3
			// gives 1.
			dto.setQuantidadeNaoInformado(tuple.get(total) - (sim + nao));
			result.add(dto);
		}
		return result;
	}
}
