package br.gov.bradebex.esus.sql;

public final class ReportQueryDslSqlHelper {

	/**
	 * Time-dimension key of "no date": after every real date.
	 */
	public static final Long MAX_DATE_LONG = 30001231L;

	private ReportQueryDslSqlHelper() {
	}
}
