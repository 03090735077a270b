package br.ufsc.bridge.pec.backend.integration;

/**
 * A CSV being written: append adds text to the current cell, separator closes the cell and
 * newLine the row.
 */
public interface WriteableCsv {

	void append(String text);

	void separator();

	void newLine();

	byte[] toByteArray();
}
