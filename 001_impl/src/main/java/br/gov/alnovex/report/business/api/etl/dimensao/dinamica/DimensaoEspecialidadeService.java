/*
 * Specialty dimension: ETL steps turn a specialty code into its key through the run's context;
 * reset and normalize come from the dynamic-dimension contract.
 */
package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

/**
 * Dimensão de especialidades, pelo código da especialidade.
 */
public interface DimensaoEspecialidadeService extends DimensaoDinamicaService {

	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;
}
