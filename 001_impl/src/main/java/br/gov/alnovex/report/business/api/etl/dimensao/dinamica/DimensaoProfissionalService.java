package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

import java.util.List;

/**
 * Dimensão de profissionais, pelo CNS.
 */
public interface DimensaoProfissionalService extends DimensaoDinamicaService {

	Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException;

	List<Long> lookup(List<String> nuCns) throws ETLException;
}
