package br.gov.alnovex.report.common.api.relatorios;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Período de um relatório, do dia inicial ao final, ambos incluídos.
 */
@Getter
@Setter
public class DataPeriodoSeletor {

	private Date dateInicial;
	/**
	 * Inclusive, so equal dates give a single-day period.
	 */
	private Date dateFinal;
}
