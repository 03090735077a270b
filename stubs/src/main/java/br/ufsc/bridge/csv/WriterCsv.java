package br.ufsc.bridge.csv;

import br.ufsc.bridge.pec.backend.integration.WriteableCsv;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the CSV library's writer: cells separated by ';', rows by a line break, a cell
 * holding ';', '"' or a line break quoted; the bytes in UTF-8.
 */
public class WriterCsv implements WriteableCsv {

	private final StringBuilder csv = new StringBuilder();
	private final StringBuilder cell = new StringBuilder();

	@Override
	public void append(String text) {
		cell.append(text == null ? "" : text);
	}

	@Override
	public void append(Long number) {
		cell.append(number == null ? "" : number.toString());
	}

	@Override
	public void separator() {
		closeCell();
		csv.append(';');
	}

	@Override
	public void newLine() {
		closeCell();
		csv.append('\n');
	}

	@Override
	public byte[] toByteArray() {
		closeCell();
		return csv.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void closeCell() {
		String text = cell.toString();
		cell.setLength(0);
		if (text.indexOf(';') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0) {
			text = '"' + text.replace("\"", "\"\"") + '"';
		}
		csv.append(text);
	}
}
