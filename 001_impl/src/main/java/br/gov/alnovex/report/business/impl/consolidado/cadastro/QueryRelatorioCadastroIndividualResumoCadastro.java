/*
 * Gives two summary rows for each month end: one for individual registration and one for household
 * registration. Each row holds the count present in the territory and the count of refusals still
 * valid. Every count is a separate row-count query on the fact table, filtered by the base-class
 * predicates. The two comparators let callers group rows by registration kind and order them by
 * month.
 */
package br.gov.alnovex.report.business.impl.consolidado.cadastro;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;

import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.RelatorioConsolidadoForm;

import com.querydsl.core.types.Predicate;
import com.querydsl.sql.RelationalPath;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Resumo do cadastro: em cada mês, os cidadãos e os domicílios no território e as recusas de
 * cadastro vigentes.
 */
@Component
public class QueryRelatorioCadastroIndividualResumoCadastro extends QueryRelatorioCadastroIndividualBase {

	public List<DTO> load(RelatorioConsolidadoForm form, List<Long> meses) {
		List<DTO> resumo = new ArrayList<>();
		for (Long mes : meses) {
			// Order 1 puts individual registration before household registration.
			// recusasIndividuais tests the refusal validity column, so a refusal counts while that
			// validity date falls after the month end.
			resumo.add(new DTO(mes, competencia(mes), 1, "Cadastro individual", contar(tbFatCadIndividual, individuos(form, mes)),
					contar(tbFatCadIndividual, recusasIndividuais(form, mes))));
			resumo.add(new DTO(mes, competencia(mes), 2, "Cadastro domiciliar", contar(tbFatCadDomiciliar, domicilios(form, mes, 0)),
					contar(tbFatCadDomiciliar, domicilios(form, mes, 1))));
		}
		return resumo;
	}

	private Long contar(RelationalPath<?> fato, Predicate onde) {
		// Counts the fact rows matching the filter, so a month with no matching rows gives 0.
		return sqlContext.newQuery().from(fato).where(onde).fetchCount();
	}

	@Getter
	@AllArgsConstructor
	public static class DTO {

		private final Long data;
		private final String competencia;
		private final Integer ordem;
		private final String descricao;
		private final Long totalTerritorio;
		private final Long totalRecusaCadastro;
	}

	/**
	 * Um grupo por cadastro: individual, depois domiciliar.
	 */
	public static class ResumoComparator implements Comparator<DTO> {

		@Override
		public int compare(DTO o1, DTO o2) {
			// Rows of the same kind compare as equal here; DTOComparator is what orders their
			// months.
			return o1.getOrdem().compareTo(o2.getOrdem());
		}
	}

	/**
	 * Os meses de um cadastro em ordem.
	 */
	public static class DTOComparator implements Comparator<DTO> {

		@Override
		public int compare(DTO o1, DTO o2) {
			return o1.getData().compareTo(o2.getData());
		}
	}
}
