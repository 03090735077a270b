package br.gov.alnovex.report.business.api;

/**
 * Rótulos de mês dos relatórios.
 */
public final class DateReportUtils {

	private static final String[] MESES = { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro",
			"Novembro", "Dezembro" };

	private DateReportUtils() {
	}

	/**
	 * "Março/2024" para o mês 3 de 2024.
	 */
	public static String descricaoMesAno(long mes, long ano) {
		// mes must be 1 to 12; 0 or 13 falls outside MESES and throws
		// ArrayIndexOutOfBoundsException.
		return MESES[(int) mes - 1] + "/" + ano;
	}

	/**
	 * "MAR/2024" para a chave de tempo 20240315 (yyyymmdd).
	 */
	public static String getSiglaMesAno(Long data) {
		// 20240315 / 100 % 100 = 3 picks "Março" (then "MAR"), and 20240315 / 10000 = 2024. A null
		// data throws on unboxing.
		return MESES[(int) (data / 100 % 100) - 1].substring(0, 3).toUpperCase() + "/" + data / 10000;
	}
}
