/*
 * Collects the time keys of the citizen's individual registrations marked pregnant and replaces
 * resultFci in the shared DTO.
 */
package br.gov.alnovex.report.business.impl.etl.stages.relatoriosoperacionais.gestante;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;

import br.gov.bradebex.esus.sql.query.SQLContext;

import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.springframework.stereotype.Component;

/**
 * Cadastros individuais em que a cidadã se declarou gestante.
 */
@Component
@RequiredArgsConstructor
public class LoadExtractRelatorioOperacionalGestanteFci {

	private final SQLContext sqlContext;

	public void load(LoadExtractRelatorioOperacionalGestanteDTO gestanteDTO, Long coFatCidadaoPec) {
		// Rows with stGestante null or other than 1 are filtered out in SQL, so only dates remain.
		// Several registrations on the same date become one element.
		gestanteDTO.setResultFci(sqlContext.newQuery()
				.select(tbFatCadIndividual.coDimTempo)
				.from(tbFatCadIndividual)
				.where(tbFatCadIndividual.coFatCidadaoPec.eq(coFatCidadaoPec), tbFatCadIndividual.stGestante.eq(1),
						tbFatCadIndividual.coDimTempo.isNotNull())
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
