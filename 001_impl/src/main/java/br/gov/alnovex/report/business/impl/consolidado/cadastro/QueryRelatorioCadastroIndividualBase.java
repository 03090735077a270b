package br.gov.alnovex.report.business.impl.consolidado.cadastro;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;

import br.gov.alnovex.report.business.api.DateReportUtils;
import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.RelatorioConsolidadoForm;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.core.types.dsl.Wildcard;
import com.querydsl.sql.RelationalPath;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.inject.Inject;

import lombok.Getter;
import lombok.Setter;

/**
 * O que os quadros do relatório de situação do território têm em comum: os meses do período, os
 * cadastros vigentes no último dia de cada mês (co_dim_tempo até esse dia e a validade depois dele,
 * como a linha do tempo dos cadastros a calculou) no município, unidade e equipes do formulário, e
 * a contagem dos itens de um quadro mês a mês.
 */
public abstract class QueryRelatorioCadastroIndividualBase {

	/**
	 * Used when a fact row's answer has no description in the dimension table.
	 */
	private static final String NAO_INFORMADO = "Não informado";

	/**
	 * Os itens na ordem das perguntas e, em cada uma, das respostas.
	 */
	static final Comparator<ItemDTO> ORDEM_ITENS = Comparator.comparing(ItemDTO::getIdDescricao).thenComparing(ItemDTO::getIdSubDescricao);

	@Inject
	protected SQLContext sqlContext;

	/**
	 * O último dia (yyyymmdd) de cada mês do período, em ordem: 20240131, 20240229, 20240331 de
	 * 01/2024 a 03/2024.
	 */
	static List<Long> meses(RelatorioConsolidadoForm form) {
		// The list keeps month order from the initial month through the final one. It is empty
		// when the initial month is after the final one.
		List<Long> meses = new ArrayList<>();
		YearMonth fim = YearMonth.of(form.getAnoFinal(), form.getMesFinal());
		for (YearMonth mes = YearMonth.of(form.getAnoInicial(), form.getMesInicial()); !mes.isAfter(fim); mes = mes.plusMonths(1)) {
			// lengthOfMonth follows leap years: February 2023 gives 2023*10000 + 2*100 + 28 =
			// 20230228.
			meses.add(mes.getYear() * 10000L + mes.getMonthValue() * 100L + mes.lengthOfMonth());
		}
		return meses;
	}

	static String competencia(Long mes) {
		// 20240229 / 100 % 100 = 2 (the month) and 20240229 / 10000 = 2024 (the year). The value
		// must not be null.
		return DateReportUtils.descricaoMesAno(mes / 100 % 100, mes / 10000);
	}

	/**
	 * Os cidadãos no território no fim do mês: a versão do cadastro individual vigente então, sem
	 * recusa e sem saída do cadastro.
	 */
	static BooleanExpression individuos(RelatorioConsolidadoForm form, Long mes) {
		// A null exit type and ID_DIM_NAO_INFORMADO both mean the citizen has not left the
		// register.
		return cadastrosIndividuais(form, mes, 0, tbFatCadIndividual.coDimTempoValidade).and(tbFatCadIndividual.coDimTipoSaidaCadastro.isNull()
				.or(tbFatCadIndividual.coDimTipoSaidaCadastro.eq(ETLConstants.ID_DIM_NAO_INFORMADO)));
	}

	/**
	 * No exit filter here. A refusal counts while its own refusal validity lasts.
	 */
	static BooleanExpression recusasIndividuais(RelatorioConsolidadoForm form, Long mes) {
		return cadastrosIndividuais(form, mes, 1, tbFatCadIndividual.coDimTempoValidadeRecusa);
	}

	/**
	 * Só as fichas de que a linha do tempo calcula a validade: ativas e não geradas
	 * automaticamente.
	 */
	private static BooleanExpression cadastrosIndividuais(RelatorioConsolidadoForm form, Long mes, int recusa, NumberPath<Long> validade) {
		// The days are yyyymmdd numbers, so numeric order is date order. A version starting on mes
		// counts, but one whose validity is exactly mes does not.
		return tbFatCadIndividual.coDimTempo.loe(mes).and(validade.gt(mes)).and(tbFatCadIndividual.stRecusaCadastro.eq(recusa))
				.and(tbFatCadIndividual.stFichaInativa.eq(0)).and(tbFatCadIndividual.stGeradoAutomaticamente.eq(0))
				.and(territorio(form, tbFatCadIndividual.coDimMunicipio, tbFatCadIndividual.coDimUnidadeSaude, tbFatCadIndividual.coDimEquipe));
	}

	/**
	 * Os domicílios no território no fim do mês (recusa 0), ou as recusas do cadastro domiciliar
	 * vigentes então (recusa 1).
	 */
	static BooleanExpression domicilios(RelatorioConsolidadoForm form, Long mes, int recusa) {
		// Any recusa other than 0 takes the refusal validity and also filters stRecusaCadastro by
		// that same value.
		NumberPath<Long> validade = recusa == 0 ? tbFatCadDomiciliar.coDimTempoValidade : tbFatCadDomiciliar.coDimTempoValidadeRecusa;
		return tbFatCadDomiciliar.coDimTempo.loe(mes).and(validade.gt(mes)).and(tbFatCadDomiciliar.stRecusaCadastro.eq(recusa))
				.and(territorio(form, tbFatCadDomiciliar.coDimMunicipio, tbFatCadDomiciliar.coDimUnidadeSaude, tbFatCadDomiciliar.coDimEquipe));
	}

	/**
	 * A equipe conta com as equipes vinculadas a ela quando o formulário as traz.
	 */
	private static Predicate territorio(RelatorioConsolidadoForm form, NumberPath<Long> municipio, NumberPath<Long> unidade, NumberPath<Long> equipe) {
		// A form with no municipality, unit or team gives an empty builder, which filters nothing.
		BooleanBuilder onde = new BooleanBuilder();
		if (form.getIdMunicipio() != null) {
			onde.and(municipio.eq(form.getIdMunicipio()));
		}
		if (form.getIdUnidadeSaude() != null) {
			onde.and(unidade.eq(form.getIdUnidadeSaude()));
		}
		List<Long> equipes = form.getIdsEquipesVinculadasMaisIdEquipePrincipal();
		// The linked-teams list wins over idEquipe whenever it has at least one id.
		if (equipes != null && !equipes.isEmpty()) {
			onde.and(equipe.in(equipes));
		} else if (form.getIdEquipe() != null) {
			onde.and(equipe.eq(form.getIdEquipe()));
		}
		return onde;
	}

	/**
	 * Um item por indicador 0/1 no mês: quantas linhas o têm.
	 */
	protected <T extends ItemDTO> void somar(List<T> itens, Supplier<T> novo, Long mes, RelationalPath<?> fato, Predicate onde, List<Indicador> indicadores) {
		// One query with one SUM per indicator, in list order, so tuple index i matches
		// indicadores.get(i). Because the columns are 0/1, each sum is a count. SUM over no rows
		// is null, which becomes 0.
		Tuple somas = sqlContext.newQuery().from(fato).where(onde)
				.select(indicadores.stream().map(indicador -> indicador.coluna().sum()).toArray(Expression<?>[]::new)).fetchOne();
		for (int i = 0; i < indicadores.size(); i++) {
			Indicador indicador = indicadores.get(i);
			Integer soma = somas.get(i, Integer.class);
			itens.add(novo.get().preencher(mes, indicador.idDescricao(), indicador.idSubDescricao(), indicador.descricao(), indicador.subDescricao(),
					soma == null ? 0L : soma.longValue()));
		}
	}

	/**
	 * Um item por resposta da pergunta dada no mês (a descrição da dimensão, "Não informado" sem
	 * resposta): quantas linhas a têm.
	 */
	protected <T extends ItemDTO> void contar(List<T> itens, Supplier<T> novo, Long mes, RelationalPath<?> fato, Predicate onde, Pergunta pergunta) {
		// The left join keeps fact rows whose answer is null or matches no dimension row. Those
		// land under ID_DIM_NAO_INFORMADO or "Não informado" instead of being dropped.
		for (Tuple resposta : sqlContext.newQuery().from(fato).leftJoin(pergunta.dimensao()).on(pergunta.chave().eq(pergunta.resposta())).where(onde)
				.groupBy(pergunta.resposta(), pergunta.texto()).select(pergunta.resposta(), pergunta.texto(), Wildcard.count).fetch()) {
			Long chave = resposta.get(pergunta.resposta());
			String texto = resposta.get(pergunta.texto());
			itens.add(novo.get().preencher(mes, pergunta.idDescricao(), chave == null ? ETLConstants.ID_DIM_NAO_INFORMADO : chave, pergunta.descricao(),
					texto == null ? NAO_INFORMADO : texto, resposta.get(Wildcard.count)));
		}
	}

	/**
	 * Os itens com uma linha em cada mês, na ordem dos itens e, em cada item, dos meses: as linhas do
	 * mesmo item e mês somadas, e 0 nos meses em que o item não apareceu.
	 */
	protected static <T extends ItemDTO> List<T> completar(List<T> encontrados, List<Long> meses, Supplier<T> novo) {
		// Descriptions are part of the key, so two items with equal ids but different texts stay
		// separate. merge adds a repeat into the first item seen, changing that item in place.
		Map<List<Object>, Map<Long, T>> itens = new LinkedHashMap<>();
		for (T item : encontrados) {
			itens.computeIfAbsent(Arrays.asList(item.getIdDescricao(), item.getIdSubDescricao(), item.getDescricao(), item.getSubDescricao()), k -> new HashMap<>())
					.merge(item.getData(), item, (anterior, outro) -> {
						anterior.setQuantidade(anterior.getQuantidade() + outro.getQuantidade());
						return anterior;
					});
		}
		List<T> linhas = new ArrayList<>();
		for (Map<Long, T> item : itens.values()) {
			// Never empty: every inner map is created just before merge puts an entry into it.
			T modelo = item.values().iterator().next();
			for (Long mes : meses) {
				// Months with no item get a new one with quantity 0. Items whose month is not in
				// meses are left out.
				linhas.add(item.computeIfAbsent(mes,
						m -> novo.get().preencher(m, modelo.getIdDescricao(), modelo.getIdSubDescricao(), modelo.getDescricao(), modelo.getSubDescricao(), 0L)));
			}
		}
		// List.sort is stable, so rows with equal ids keep their grouping and the month order of
		// meses.
		linhas.sort(ORDEM_ITENS);
		return linhas;
	}

	/**
	 * Uma resposta sim/não (coluna 0/1) como item de quadro.
	 */
	record Indicador(Long idDescricao, Long idSubDescricao, String descricao, String subDescricao, NumberPath<Integer> coluna) {
	}

	/**
	 * Uma pergunta respondida com uma dimensão (coluna do fato, tabela, chave e descrição): cada
	 * resposta é um item.
	 */
	record Pergunta(Long idDescricao, String descricao, NumberPath<Long> resposta, RelationalPath<?> dimensao, NumberPath<Long> chave, StringPath texto) {
	}

	/**
	 * Um item de quadro num mês: a pergunta (idDescricao, descricao), a resposta (idSubDescricao,
	 * subDescricao) e a quantidade.
	 */
	@Getter
	@Setter
	public static class ItemDTO {

		/**
		 * The month-end day as yyyymmdd, the same values that meses produces.
		 */
		private Long data;
		private String competencia;
		private Long idDescricao;
		private Long idSubDescricao;
		private String descricao;
		private String subDescricao;
		private Long quantidade;

		@SuppressWarnings("unchecked")
		<T extends ItemDTO> T preencher(Long data, Long idDescricao, Long idSubDescricao, String descricao, String subDescricao, Long quantidade) {
			this.data = data;
			this.competencia = competencia(data);
			this.idDescricao = idDescricao;
			this.idSubDescricao = idSubDescricao;
			this.descricao = descricao;
			this.subDescricao = subDescricao;
			this.quantidade = quantidade;
			return (T) this;
		}
	}
}
