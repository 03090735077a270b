package br.ufsc.bridge.pec.backend.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Date conversions of the backend, in the default time zone; the keys of the time dimension are
 * yyyymmdd numbers.
 */
public final class DateUtils {

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private DateUtils() {
	}

	public static String formatDateTime(Instant instant) {
		return DATE_TIME.format(instant.atZone(ZoneId.systemDefault()));
	}

	public static String formatDate(LocalDate date) {
		return DATE.format(date);
	}

	public static Instant asInstant(Date date) {
		return Instant.ofEpochMilli(date.getTime());
	}

	public static Date asDate(LocalDate date) {
		return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * Midnight of the day of the date.
	 */
	public static Date cleanupTimeFromDate(Date date) {
		// This goes through the default zone, so which midnight you get depends on that zone. A
		// null date throws.
		return asDate(asInstant(date).atZone(ZoneId.systemDefault()).toLocalDate());
	}

	public static Date todayAtNoon() {
		// Today per the system clock, at 12:00 in the default zone.
		return Date.from(LocalDateTime.of(LocalDate.now(), LocalTime.NOON).atZone(ZoneId.systemDefault()).toInstant());
	}

	public static Long parseLocalDateToIdDimTempo(LocalDate date) {
		// The key is yyyymmdd as a number: year*10000 + month*100 + day, so month 12 and day 5 add
		// 1205.
		return date == null ? null : date.getYear() * 10000L + date.getMonthValue() * 100 + date.getDayOfMonth();
	}

	public static Date parseIdDimTempoToDate(Long idDimTempo) {
		if (idDimTempo == null) {
			return null;
		}
		long id = idDimTempo;
		// Inverse split: id/10000 is the year, id/100%100 the month and id%100 the day. Invalid
		// parts make LocalDate.of throw.
		return asDate(LocalDate.of((int) (id / 10000), (int) (id / 100 % 100), (int) (id % 100)));
	}

	/**
	 * The latest of the values, nulls ignored; null when all are null.
	 */
	@SafeVarargs
	public static <T extends Comparable<? super T>> T maxDate(T... values) {
		return Stream.of(values).filter(Objects::nonNull).max(Comparable::compareTo).orElse(null);
	}

	/**
	 * The earliest of the two, a null ignored.
	 */
	public static <T extends Comparable<? super T>> T minDate(T a, T b) {
		// Both null gives null.
		return Stream.of(a, b).filter(Objects::nonNull).min(Comparable::compareTo).orElse(null);
	}
}
