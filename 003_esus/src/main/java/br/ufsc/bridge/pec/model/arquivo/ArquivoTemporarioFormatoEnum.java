/*
 * Formats in which a temporary report file is produced: PDF or CSV.
 */
package br.ufsc.bridge.pec.model.arquivo;

public enum ArquivoTemporarioFormatoEnum {
	PDF, CSV
}
