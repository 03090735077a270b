/*
 * Collects the time keys of home visits of one citizen that were marked as pregnancy follow-up,
 * and replaces resultFvd in the shared DTO.
 */
package br.gov.alnovex.report.business.impl.etl.stages.relatoriosoperacionais.gestante;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVisitaDomiciliar.tbFatVisitaDomiciliar;

import br.gov.bradebex.esus.sql.query.SQLContext;

import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.springframework.stereotype.Component;

/**
 * Visitas domiciliares que acompanharam a cidadã como gestante.
 */
@Component
@RequiredArgsConstructor
public class LoadExtractRelatorioOperacionalGestanteFvd {

	private final SQLContext sqlContext;

	public void load(LoadExtractRelatorioOperacionalGestanteDTO gestanteDTO, Long coFatCidadaoPec) {
		// Visits with stAcompGestante null or other than 1 are filtered out in SQL. Same-day
		// visits collapse into one element, since ResultDTO holds only the time key.
		gestanteDTO.setResultFvd(sqlContext.newQuery()
				.select(tbFatVisitaDomiciliar.coDimTempo)
				.from(tbFatVisitaDomiciliar)
				.where(tbFatVisitaDomiciliar.coFatCidadaoPec.eq(coFatCidadaoPec), tbFatVisitaDomiciliar.stAcompGestante.eq(1),
						tbFatVisitaDomiciliar.coDimTempo.isNotNull())
				.fetch()
				.stream()
				.map(ResultDTO::new)
				.collect(Collectors.toSet()));
	}

	@Value
	public static class ResultDTO {
		Long coDimTempo;
	}
}
