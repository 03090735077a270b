package br.ufsc.bridge.pec.backend.integration;

/**
 * A CSV being written: append adds text to the current cell, separator closes the cell and
 * newLine the row.
 */
public interface WriteableCsv {

	void append(String text);

	/**
	 * A number as text; null is an empty cell.
	 */
	void append(Long number);

	void separator();

	void newLine();

	/**
	 * The interface fixes no text encoding for the bytes.
	 */
	byte[] toByteArray();
}
