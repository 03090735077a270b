/*
 * Reads the time key and pregnancy flag of each dated dental attendance of one citizen, and
 * replaces resultFao in the shared DTO.
 */
package br.gov.alnovex.report.business.impl.etl.stages.relatoriosoperacionais.gestante;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoOdonto.tbFatAtendimentoOdonto;

import br.gov.bradebex.esus.sql.query.SQLContext;

import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.springframework.stereotype.Component;

/**
 * Atendimentos odontológicos da cidadã, com a marca de gestante do atendimento.
 */
@Component
@RequiredArgsConstructor
public class LoadExtractRelatorioOperacionalGestanteFao {

	private final SQLContext sqlContext;

	public void load(LoadExtractRelatorioOperacionalGestanteDTO gestanteDTO, Long coFatCidadaoPec) {
		gestanteDTO.setResultFao(sqlContext.newQuery()
				.select(tbFatAtendimentoOdonto.coDimTempo, tbFatAtendimentoOdonto.stGestante)
				.from(tbFatAtendimentoOdonto)
				.where(tbFatAtendimentoOdonto.coFatCidadaoPec.eq(coFatCidadaoPec), tbFatAtendimentoOdonto.coDimTempo.isNotNull())
				.fetch()
				.stream()
				.map(t -> {
					// The integer flag maps null to null, 1 to true and any other value to false.
					Integer gestante = t.get(tbFatAtendimentoOdonto.stGestante);
					return new ResultDTO(t.get(tbFatAtendimentoOdonto.coDimTempo), gestante == null ? null : gestante == 1);
				})
				.collect(Collectors.toSet()));
	}

	/**
	 * Equality covers only these two fields. Two attendances on the same day with the same flag
	 * collapse into one set element.
	 */
	@Value
	public static class ResultDTO {
		Long coDimTempo;
		Boolean stGestante;
	}
}
