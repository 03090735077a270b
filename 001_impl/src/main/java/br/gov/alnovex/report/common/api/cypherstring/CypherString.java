package br.gov.alnovex.report.common.api.cypherstring;

/**
 * A text value that is stored encrypted (see {@link CypherStringType}).
 */
public class CypherString {

	private final String value;

	public CypherString(String value) {
		// A null value is written as SQL NULL by CypherStringType.
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
