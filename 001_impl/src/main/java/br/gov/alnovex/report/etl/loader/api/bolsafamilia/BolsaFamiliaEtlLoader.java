package br.gov.alnovex.report.etl.loader.api.bolsafamilia;

import java.time.Instant;
import java.util.List;
import java.util.Map;

/**
 * Reads the vigent Bolsa Família imports for the ETL.
 */
public interface BolsaFamiliaEtlLoader {

	/**
	 * End of the latest vigent import; null when there is none.
	 */
	Instant ultimaImportacaoVigente();

	/**
	 * co_cidadao of each beneficiary of the vigent imports ended after the instant (every vigent
	 * import when null), with the end of its latest such import.
	 */
	Map<Long, Instant> loadImportacoesVigentesDesde(Instant desde);

	/**
	 * Validity text of the benefit by co_fat_cidadao_pec; non-beneficiaries are absent.
	 */
	Map<Long, String> loadByCoFatCidadaos(List<Long> coFatCidadaos);
}
