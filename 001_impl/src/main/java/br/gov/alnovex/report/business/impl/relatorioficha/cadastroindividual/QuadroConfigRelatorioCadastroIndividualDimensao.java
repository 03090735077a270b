/*
 * Counts cadastro-individual fichas per row of one dimension table. loadData applies the default
 * filters, resolves the Dimensao for the constructor's selector, counts the filtered virtual fact
 * per dimension code in a subquery and left-joins the dimension table to it. The fetched rows, in
 * key order, are folded into DTOs by merging neighbours with the same description.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import br.gov.alnovex.report.business.impl.painelquadros.quadros.report.builders.QuadroListReportDTO;
import br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual.VirtualFactFichaCadastroIndividual.Dimensao;
import br.gov.alnovex.report.business.impl.relatorioficha.commons.templates.QuadroConfigTemplateQuadroListReportDTO;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLQuery;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Quadro de uma dimensão do cadastro individual: cada linha da dimensão (menos a "-") com o número
 * de fichas nela, na ordem da chave; linhas seguidas de mesma descrição (as idades de uma faixa etária)
 * são uma só. Uma dimensão estática lista todas as suas linhas, mesmo sem fichas; uma dinâmica, só as
 * que têm fichas.
 */
public abstract class QuadroConfigRelatorioCadastroIndividualDimensao extends QuadroConfigTemplateQuadroListReportDTO {

	/**
	 * Injected after construction; loadData builds every query through it.
	 */
	@Inject
	private SQLContext sqlContext;

	private final DynamicSelector<?> seletor;

	protected QuadroConfigRelatorioCadastroIndividualDimensao(DynamicSelector<?> seletor) {
		this.seletor = seletor;
	}

	/**
	 * The default filters of the panel (no exit from the registry, alive).
	 */
	protected void filtrosPadrao(RelatorioFichaSeletor selectors) {
		RelatorioFichaCadastroIndividualSeletores.defineDefaultSelectors(selectors);
	}

	@Override
	public Collection<QuadroListReportDTO> loadData(RelatorioFichaSeletor selectors) {
		// Must run first: it writes the default filters into selectors, which getQuery reads
		// below.
		filtrosPadrao(selectors);
		Dimensao dimensao = VirtualFactFichaCadastroIndividual.dimensao(seletor);

		// The virtual fact and the subquery share this alias so its column paths resolve; the
		// names coDim and quantidade must match the aliases read back below.
		SimplePath<Void> PATH_FATO = Expressions.path(Void.class, "fato");
		SimplePath<Void> P_SUB_GROUP = Expressions.path(Void.class, "f_grouped");
		VirtualFactFichaCadastroIndividual virtual = new VirtualFactFichaCadastroIndividual(PATH_FATO, sqlContext);
		NumberPath<Long> coDim = virtual.coluna(dimensao.colunaFato);

		// Counts non-null nuUuidFicha values per dimension code of the filtered fichas.
		SQLQuery<Tuple> subQueryGrouped = sqlContext.subQuery()
				.from(virtual.getQuery(selectors), PATH_FATO)
				.groupBy(coDim)
				.select(coDim.as("coDim"), virtual.nuUuidFicha.count().as("quantidade"));

		NumberPath<Long> quantidade = Expressions.numberPath(Long.class, P_SUB_GROUP, "quantidade");
		// Rows the left join leaves without fichas have a null quantidade, shown as 0.
		NumberExpression<Long> quantidadeOuZero = quantidade.coalesce(0L);
		// Querydsl ignores a null predicate, so static dimensions keep their empty rows and
		// dynamic ones keep only rows with a match.
		List<Tuple> list = sqlContext.newQuery()
				.from(dimensao.tabela)
				.leftJoin(subQueryGrouped, P_SUB_GROUP)
				.on(dimensao.chave.eq(Expressions.numberPath(Long.class, P_SUB_GROUP, "coDim")))
				.where(dimensao.identificador.ne("-"), dimensao.dinamica ? quantidade.isNotNull() : null)
				.orderBy(dimensao.chave.asc())
				.select(dimensao.descricao, quantidadeOuZero)
				.fetch();

		LinkedList<QuadroListReportDTO> result = new LinkedList<>();
		for (Tuple tuple : list) {
			// Only the previous DTO is checked, so equal descriptions merge only when adjacent in
			// key order: keys 1, 2, 3 described A, A, B with counts 4, 0, 2 give A = 4, B = 2.
			if (!result.isEmpty() && Objects.equals(result.getLast().getDescricao(), tuple.get(dimensao.descricao))) {
				result.getLast().setQuantidade(result.getLast().getQuantidade() + tuple.get(quantidadeOuZero));
				continue;
			}
			QuadroListReportDTO dto = new QuadroListReportDTO();
			dto.setDescricao(tuple.get(dimensao.descricao));
			dto.setQuantidade(tuple.get(quantidadeOuZero));
			result.add(dto);
		}
		return result;
	}
}
