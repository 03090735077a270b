package br.gov.bradebex.esus.user.receita;

import br.gov.bradebex.esus.enums.UnidadeMedidaTempoDbEnum;
import br.gov.bradebex.esus.types.material.MedicamentoDto;
import br.ufsc.bridge.pec.backend.common.util.DateUtils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Textos de uma linha de prescrição: nome do medicamento, duração do tratamento e quantidade a
 * fornecer.
 */
public final class ReceitaMedicamentoConverter {

	private ReceitaMedicamentoConverter() {
	}

	/**
	 * "Amoxicilina 500 mg", seguido de "(uso contínuo)" quando for o caso.
	 */
	public static String getNomeMedicamento(String principioAtivo, String concentracao, Boolean usoContinuo) {
		// Blank parts are dropped, so ("Dipirona", null) gives "Dipirona" with no trailing space.
		String nome = Stream.of(principioAtivo, concentracao).filter(StringUtils::isNotBlank).collect(Collectors.joining(" "));
		return Boolean.TRUE.equals(usoContinuo) ? nome + " (uso contínuo)" : nome;
	}

	/**
	 * "10 dias (até 10/01/2025)", contando o dia do início; "Indeterminado" para essa unidade; null
	 * sem unidade ou sem duração.
	 */
	public static String getDuracaoTratamentoNew(UnidadeMedidaTempoDbEnum unidade, Date inicio, Integer duracao) {
		// Checked before the null test, so INDETERMINADO needs neither a duração nor an início.
		if (unidade == UnidadeMedidaTempoDbEnum.INDETERMINADO) {
			return unidade.getDescricao(0);
		}
		if (unidade == null || duracao == null) {
			return null;
		}
		String texto = duracao + " " + unidade.getDescricao(duracao);
		if (inicio == null) {
			return texto;
		}
		// The day is taken in the server's time zone.
		LocalDate dataInicio = DateUtils.asInstant(inicio).atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate fim;
		switch (unidade) {
			case SEMANAS:
				fim = dataInicio.plusWeeks(duracao);
				break;
			case MESES:
				fim = dataInicio.plusMonths(duracao);
				break;
			case ANOS:
				fim = dataInicio.plusYears(duracao);
				break;
			default:
				fim = dataInicio.plusDays(duracao);
				// Any other unit counts days.
				break;
		}
		// Minus one because the start day counts. For example, 31/01 plus 1 month is 28/02 in a
		// non-leap year, printed as "até 27/02".
		return texto + " (até " + DateUtils.formatDate(fim.minusDays(1)) + ")";
	}

	/**
	 * "2 frascos de 100 mL": a quantidade na unidade de fornecimento (singular ou plural) e o
	 * volume; sem unidade codificada, a descrição em texto livre.
	 */
	public static String getFornecimento(Integer quantidade, MedicamentoDto medicamento) {
		// medicamento must not be null once a quantity is given.
		if (quantidade == null) {
			return null;
		}
		// Free text by default; a coded unit below replaces it.
		String unidade = medicamento.getUnidadeFornecimentoDescricao();
		if (medicamento.getUnidadeFornecimento() != null) {
			// Only a quantity of exactly 1 is singular, so 0 takes the plural. A missing plural
			// falls back to the singular.
			unidade = quantidade == 1 ? medicamento.getUnidadeFornecimento().getDescricao()
					: Objects.toString(medicamento.getUnidadeFornecimento().getDescricaoPlural(), medicamento.getUnidadeFornecimento().getDescricao());
		}
		String fornecimento = Stream.of(quantidade.toString(), unidade).filter(StringUtils::isNotBlank).collect(Collectors.joining(" "));
		return StringUtils.isBlank(medicamento.getVolume()) ? fornecimento : fornecimento + " de " + medicamento.getVolume();
	}

	/**
	 * O fornecimento como sai no receituário, com a forma farmacêutica: "2 caixas (Comprimido)".
	 */
	public static String getFornecimentoImpressao(Integer quantidade, MedicamentoDto medicamento, String nomeFormaFarmaceutica) {
		String fornecimento = getFornecimento(quantidade, medicamento);
		// A null fornecimento stays null even when a forma is given.
		return fornecimento == null || StringUtils.isBlank(nomeFormaFarmaceutica) ? fornecimento : fornecimento + " (" + nomeFormaFarmaceutica + ")";
	}
}
