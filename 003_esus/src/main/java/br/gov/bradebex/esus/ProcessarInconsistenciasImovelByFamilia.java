package br.gov.bradebex.esus;

import br.ufsc.bridge.esus.integration.territorio.ProcessamentoInconsistenciasTerritorioService;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.territorio.CdsDomicilio;
import br.ufsc.bridge.pec.model.territorio.Familia;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

/**
 * A inconsistência de cada imóvel, calculada sobre todas as suas famílias: o imóvel é
 * inconsistente quando alguma família que ainda reside nele tem um responsável que a sua ficha
 * individual não confirma como responsável.
 */
@Service
public class ProcessarInconsistenciasImovelByFamilia {

	@Inject
	private DAO dao;

	public void setInconsistenciaImovelByFamilia(Set<Familia> familias) {
		// Families without a domicílio are skipped; a domicílio none of the given families points
		// to keeps its flag.
		Map<CdsDomicilio, List<Familia>> familiasPorDomicilio = familias.stream()
				.filter(familia -> familia.getDomicilio() != null)
				.collect(Collectors.groupingBy(Familia::getDomicilio));

		familiasPorDomicilio.forEach((domicilio, familiasDomicilio) -> {
			// The flag is recomputed from the given families only, so callers must pass every
			// family of each domicílio; a false result clears an earlier flag.
			domicilio.setInconsistencia(familiasDomicilio.stream()
					.anyMatch(familia -> ProcessamentoInconsistenciasTerritorioService.reside(familia)
							&& !Boolean.TRUE.equals(familia.getResponsavelConfirmado())));
			// Persisted even when the flag did not change.
			dao.persist(domicilio);
		});
	}
}
