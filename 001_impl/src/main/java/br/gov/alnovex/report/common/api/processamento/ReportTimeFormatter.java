package br.gov.alnovex.report.common.api.processamento;

public final class ReportTimeFormatter {

	private ReportTimeFormatter() {
	}

	/**
	 * A duration as hours, minutes and seconds, e.g. 3723000 gives "1h 02min 03s"; under a second,
	 * in milliseconds.
	 */
	public static String formatDescricaoTempo(long millis) {
		if (millis < 1000) {
			return millis + "ms";
		}
		// Truncates, so 1999 ms gives "0h 00min 01s".
		long seconds = millis / 1000;
		// Hours have no cap at 24: 90000000 ms gives "25h 00min 00s".
		return String.format("%dh %02dmin %02ds", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
