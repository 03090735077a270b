package br.gov.bradebex.reports;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A report rendered as PDF, handed to the view for download.
 */
@Getter
@AllArgsConstructor
public class ByteArrayReportPdf {

	/**
	 * The array is stored and returned as given, without copying.
	 */
	private final byte[] pdf;
}
