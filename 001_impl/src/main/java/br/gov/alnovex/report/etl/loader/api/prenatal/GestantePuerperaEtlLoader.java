package br.gov.alnovex.report.etl.loader.api.prenatal;

import java.util.List;
import java.util.Map;

/**
 * Reads the pre-natal record of each citizen for the ETL.
 */
public interface GestantePuerperaEtlLoader {

	/**
	 * The latest pregnancy of each citizen that has one, by co_fat_cidadao_pec.
	 */
	Map<Long, GestantePuerperaEtlDto> loadByCoFatCidadaos(List<Long> coFatCidadaos);
}
