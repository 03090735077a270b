package br.gov.braretro.common.utils.date;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Stand-in for the application framework's date utilities: conversions between dates and the
 * keys of the time dimension.
 */
public final class EsusDataUtil {

	private EsusDataUtil() {
	}

	/**
	 * The yyyymmdd key of the day of the date, in the default time zone; also for java.sql.Date.
	 */
	public static Long dateToDimensaoTempo(Date date) {
		LocalDate dia = Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
		return dia.getYear() * 10000L + dia.getMonthValue() * 100 + dia.getDayOfMonth();
	}

	/**
	 * Midnight, in the default time zone, of the day of a yyyymmdd key; null stays null.
	 */
	public static Date dimensaoTempoToDate(Long coDimTempo) {
		if (coDimTempo == null) {
			return null;
		}
		LocalDate dia = LocalDate.of((int) (coDimTempo / 10000), (int) (coDimTempo / 100 % 100), (int) (coDimTempo % 100));
		return Date.from(dia.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
}
