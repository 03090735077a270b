package br.gov.braretro.common.utils.date;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Stand-in for the application framework's date utilities: conversions between dates and the
 * keys of the time dimension.
 */
public final class EsusDataUtil {

	private EsusDataUtil() {
	}

	/**
	 * The first moment, in the default time zone, of the day of a yyyymmdd key of the time
	 * dimension; null stays null.
	 */
	public static Date dimensaoTempoToDate(Long coDimTempo) {
		if (coDimTempo == null) {
			return null;
		}
		LocalDate dia = LocalDate.of((int) (coDimTempo / 10000), (int) (coDimTempo / 100 % 100), (int) (coDimTempo % 100));
		return Date.from(dia.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * The year of the date in the default time zone.
	 */
	public static Integer getYearFromDate(Date date) {
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).getYear();
	}

	/**
	 * The yyyymmdd key of the day of the date, in the default time zone; also for java.sql.Date.
	 */
	public static Long dateToDimensaoTempo(Date date) {
		LocalDate dia = localDate(date);
		return dia.getYear() * 10000L + dia.getMonthValue() * 100 + dia.getDayOfMonth();
	}

	/**
	 * Days from the first date to the second (negative when the second comes first), counting
	 * calendar days in the default time zone.
	 */
	public static int calcularDiasEntreDatas(Date inicio, Date fim) {
		return (int) ChronoUnit.DAYS.between(localDate(inicio), localDate(fim));
	}

	/**
	 * The date as dd/MM/yyyy.
	 */
	public static String asDateString(Date date) {
		return new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	private static LocalDate localDate(Date date) {
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
