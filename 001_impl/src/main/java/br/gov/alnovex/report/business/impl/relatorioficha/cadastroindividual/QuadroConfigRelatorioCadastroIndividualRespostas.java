/*
 * Builds one aggregate query over the filtered cadastro-individual virtual fact, with a sum per
 * row to show. loadData collects labels and sum expressions in two parallel lists, fetches a
 * single tuple and pairs each label with its sum by index. Each sum counts the fichas whose flag
 * column for that row equals 1.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import br.gov.alnovex.report.business.impl.painelquadros.quadros.report.builders.QuadroListReportDTO;
import br.gov.alnovex.report.business.impl.relatorioficha.commons.templates.QuadroConfigTemplateQuadroListReportDTO;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorOptions;
import br.gov.alnovex.report.common.api.painelquadrosfichas.Options;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.SimplePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

/**
 * Quadro de uma pergunta de várias respostas do cadastro individual: as fichas que responderam sim
 * à pergunta (quando ela tem uma de sim ou não) e as que marcaram cada resposta.
 */
public abstract class QuadroConfigRelatorioCadastroIndividualRespostas extends QuadroConfigTemplateQuadroListReportDTO {

	@Inject
	private SQLContext sqlContext;

	private final DynamicSelector<?> pergunta;
	/**
	 * Options selector; each option value except the null option is mapped to a detail column
	 * through detalhe.
	 */
	private final DynamicSelectorOptions<Long> respostas;

	/**
	 * @param pergunta the yes/no question the answers refine, or null
	 */
	protected QuadroConfigRelatorioCadastroIndividualRespostas(DynamicSelector<?> pergunta, DynamicSelectorOptions<Long> respostas) {
		this.pergunta = pergunta;
		this.respostas = respostas;
	}

	@Override
	public Collection<QuadroListReportDTO> loadData(RelatorioFichaSeletor selectors) {
		// Writes the default filters into selectors before getQuery reads them.
		RelatorioFichaCadastroIndividualSeletores.defineDefaultSelectors(selectors);
		SimplePath<Void> PATH_FATO = Expressions.path(Void.class, "fato");
		VirtualFactFichaCadastroIndividual virtual = new VirtualFactFichaCadastroIndividual(PATH_FATO, sqlContext);

		// Kept the same length and order: index i of descricoes labels index i of somas.
		List<String> descricoes = new ArrayList<>();
		List<Expression<Integer>> somas = new ArrayList<>();
		if (pergunta != null) {
			descricoes.add(pergunta.getLabel());
			somas.add(marcadas(virtual.coluna(VirtualFactFichaCadastroIndividual.flag(pergunta))));
		}
		for (Options.Option<Long> resposta : respostas.getOptions().getOptions()) {
			// The option whose value equals Options.NULL_VALUE gets no row; values are compared as
			// ints.
			if (resposta.getValue().intValue() != Options.NULL_VALUE.intValue()) {
				descricoes.add(resposta.getLabel());
				somas.add(marcadas(virtual.coluna(VirtualFactFichaCadastroIndividual.detalhe(resposta.getValue()))));
			}
		}

		// No grouping, so the query yields one row of sums even when no ficha matches.
		Tuple tuple = sqlContext.newQuery()
				.from(virtual.getQuery(selectors), PATH_FATO)
				.select(somas.toArray(new Expression<?>[0]))
				.fetchOne();

		List<QuadroListReportDTO> result = new LinkedList<>();
		for (int i = 0; i < somas.size(); i++) {
			QuadroListReportDTO dto = new QuadroListReportDTO();
			dto.setDescricao(descricoes.get(i));
			// The coalesce in marcadas keeps each value non-null, so longValue cannot meet a null.
			dto.setQuantidade(tuple.get(somas.get(i)).longValue());
			result.add(dto);
		}
		return result;
	}

	/**
	 * Flag 1 counts as one, any other value or null as zero, so flags 1, 0, null, 1 sum to 2;
	 * coalesce gives 0 instead of null over zero rows.
	 */
	private static Expression<Integer> marcadas(NumberPath<Integer> flag) {
		return new CaseBuilder().when(flag.eq(1)).then(1).otherwise(0).sum().coalesce(0);
	}
}
