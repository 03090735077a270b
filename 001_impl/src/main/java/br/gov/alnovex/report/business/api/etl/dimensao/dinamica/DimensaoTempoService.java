package br.gov.alnovex.report.business.api.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

import java.util.Date;

/**
 * Dimensão de tempo: uma linha por dia, chave yyyymmdd.
 */
public interface DimensaoTempoService {

	/**
	 * Chave yyyymmdd do dia, criando a linha quando falta; sem data, a chave de "sem data".
	 */
	Long lookup(ReportEtlContext reportEtlContext, Date data) throws ETLException;

	/**
	 * A data em milissegundos; null é "sem data".
	 */
	Long lookup(ReportEtlContext reportEtlContext, Long data) throws ETLException;

	/**
	 * Enfileira a linha do dia (escrita no flush do contexto) e dá sua chave.
	 */
	Long insertRecordTmp(ReportEtlContext reportEtlContext, Date data) throws ETLException;

	/**
	 * Garante a linha de "sem data" antes da carga das fichas.
	 */
	void cargaInicial(ReportEtlContext reportEtlContext) throws ETLException;
}
