package br.gov.alnovex.report.etl.loader.api.prenatal;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * Reads the uterine-height measurements of the pre-natal record for the ETL.
 */
public interface AlturaUterinaEtlLoader {

	/**
	 * Dates of the measurements of every pregnancy of each citizen, by co_fat_cidadao_pec.
	 */
	Map<Long, List<LocalDate>> loadByCoFatCidadaos(List<Long> coFatCidadaos);
}
