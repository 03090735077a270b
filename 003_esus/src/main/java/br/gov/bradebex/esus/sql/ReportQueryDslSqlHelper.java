package br.gov.bradebex.esus.sql;

import br.gov.alnovex.report.common.api.relatorios.DataPeriodoSeletor;
import br.gov.braretro.common.utils.date.EsusDataUtil;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.NumberPath;

public final class ReportQueryDslSqlHelper {

	/**
	 * Time-dimension key of "no date": after every real date.
	 */
	public static final Long MAX_DATE_LONG = 30001231L;

	private ReportQueryDslSqlHelper() {
	}

	/**
	 * The time-dimension keys of the days of the period, both ends included; no period restricts
	 * nothing (a null predicate, which where() skips).
	 */
	public static Predicate between(NumberPath<Long> coDimTempo, DataPeriodoSeletor periodo) {
		if (periodo == null) {
			return null;
		}
		return coDimTempo.between(EsusDataUtil.dateToDimensaoTempo(periodo.getDateInicial()), EsusDataUtil.dateToDimensaoTempo(periodo.getDateFinal()));
	}
}
