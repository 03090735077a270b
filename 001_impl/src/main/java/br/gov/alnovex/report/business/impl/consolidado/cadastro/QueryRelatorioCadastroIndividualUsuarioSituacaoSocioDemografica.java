/*
 * Counts, for each month end, the citizens in the territory by age band, both in total and split
 * into male and female. load groups valid individual registrations by birth date and sex code,
 * computes each group's age in whole years at the month end, and adds the group's count to that
 * band. Every band gets a row each month, even when zero, in enum order.
 */
package br.gov.alnovex.report.business.impl.consolidado.cadastro;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimSexo.tbDimSexo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;

import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.RelatorioConsolidadoForm;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.Wildcard;

import java.sql.Date;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import lombok.Getter;

/**
 * Situação sociodemográfica: em cada mês, os cidadãos no território por faixa etária (a idade no
 * último dia do mês), no total e por sexo.
 */
@Component
public class QueryRelatorioCadastroIndividualUsuarioSituacaoSocioDemografica extends QueryRelatorioCadastroIndividualBase {

	/**
	 * Códigos do sexo do cidadão na ficha (tb_dim_sexo.nu_identificador).
	 */
	private static final String MASCULINO = "0";
	private static final String FEMININO = "1";

	public List<DTO> load(RelatorioConsolidadoForm form, List<Long> meses) {
		List<DTO> linhas = new ArrayList<>();
		for (Long mes : meses) {
			// Every band is created up front and EnumMap iterates in declaration order, so each
			// month yields all bands from youngest to NAO_INFORMADO.
			Map<FaixaEtaria, DTO> faixas = new EnumMap<>(FaixaEtaria.class);
			for (FaixaEtaria faixaEtaria : FaixaEtaria.values()) {
				faixas.put(faixaEtaria, new DTO(faixaEtaria, mes));
			}
			LocalDate fimDoMes = QueryDslSqlHelper.dimTempoToLocalDate(mes);
			for (Tuple cidadaos : sqlContext.newQuery().from(tbFatCadIndividual).leftJoin(tbDimSexo).on(tbDimSexo.coSeqDimSexo.eq(tbFatCadIndividual.coDimSexo))
					.where(individuos(form, mes)).groupBy(tbFatCadIndividual.dtNascimento, tbDimSexo.nuIdentificador)
					.select(tbFatCadIndividual.dtNascimento, tbDimSexo.nuIdentificador, Wildcard.count).fetch()) {
				Date nascimento = cidadaos.get(tbFatCadIndividual.dtNascimento);
				// A null birth date passes null and lands in NAO_INFORMADO. For example, a person
				// born 2023-03-01 is 0 years old at 2024-02-29 and lands in MENOS_DE_1_ANO. A
				// negative year count matches no band and also falls to NAO_INFORMADO.
				faixas.get(FaixaEtaria.daIdade(nascimento == null ? null : Period.between(nascimento.toLocalDate(), fimDoMes).getYears()))
						.contar(cidadaos.get(tbDimSexo.nuIdentificador), cidadaos.get(Wildcard.count));
			}
			linhas.addAll(faixas.values());
		}
		return linhas;
	}

	@Getter
	public static class DTO {

		private final FaixaEtaria faixaEtaria;
		private final Long data;
		private Long quantidadeTotal = 0L;
		private Long quantidadeMasculino = 0L;
		private Long quantidadeFeminino = 0L;

		DTO(FaixaEtaria faixaEtaria, Long data) {
			this.faixaEtaria = faixaEtaria;
			this.data = data;
		}

		/**
		 * The total always grows by the group's count. Sex codes other than "0" and "1", or a null
		 * from the left join, count only in the total, so the total can exceed male plus female.
		 */
		void contar(String sexo, Long quantidade) {
			quantidadeTotal += quantidade;
			if (MASCULINO.equals(sexo)) {
				quantidadeMasculino += quantidade;
			} else if (FEMININO.equals(sexo)) {
				quantidadeFeminino += quantidade;
			}
		}
	}

	/**
	 * Faixas etárias pela idade mínima, em ordem; sem data de nascimento (ou nascido depois do mês),
	 * "Não informado".
	 */
	public enum FaixaEtaria {
		MENOS_DE_1_ANO("Menos de 1 ano", 0), ANO_1("1 ano", 1), ANOS_2("2 anos", 2), ANOS_3("3 anos", 3), ANOS_4("4 anos", 4),
		ANOS_5_A_9("5 a 9 anos", 5), ANOS_10_A_14("10 a 14 anos", 10), ANOS_15_A_19("15 a 19 anos", 15), ANOS_20_A_24("20 a 24 anos", 20),
		ANOS_25_A_29("25 a 29 anos", 25), ANOS_30_A_34("30 a 34 anos", 30), ANOS_35_A_39("35 a 39 anos", 35), ANOS_40_A_44("40 a 44 anos", 40),
		ANOS_45_A_49("45 a 49 anos", 45), ANOS_50_A_54("50 a 54 anos", 50), ANOS_55_A_59("55 a 59 anos", 55), ANOS_60_A_64("60 a 64 anos", 60),
		ANOS_65_A_69("65 a 69 anos", 65), ANOS_70_A_74("70 a 74 anos", 70), ANOS_75_A_79("75 a 79 anos", 75), ANOS_80_OU_MAIS("80 anos ou mais", 80),
		NAO_INFORMADO("Não informado", Integer.MAX_VALUE);

		@Getter
		private final String nome;
		private final int idadeMinima;

		FaixaEtaria(String nome, int idadeMinima) {
			this.nome = nome;
			this.idadeMinima = idadeMinima;
		}

		/**
		 * Keeps the last band whose minimum is at or below the age. Since bands are declared with
		 * rising minimums, this is the highest band that fits: 37 passes 0 through 35 and ends at
		 * ANOS_35_A_39. NAO_INFORMADO, with minimum Integer.MAX_VALUE, is reached only as the
		 * starting value.
		 */
		static FaixaEtaria daIdade(Integer idade) {
			FaixaEtaria faixa = NAO_INFORMADO;
			for (FaixaEtaria candidata : values()) {
				if (idade != null && candidata.idadeMinima <= idade) {
					faixa = candidata;
				}
			}
			return faixa;
		}
	}
}
