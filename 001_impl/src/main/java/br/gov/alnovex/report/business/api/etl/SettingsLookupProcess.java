package br.gov.alnovex.report.business.api.etl;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.Predicate;
import com.querydsl.sql.RelationalPath;

/**
 * What a lookup reads: the result column of the rows of a table that match a predicate.
 */
public class SettingsLookupProcess {

	/**
	 * Every field stays null (allowMultipleResults stays false) until its setter runs. Setters
	 * return this for chaining.
	 */
	private RelationalPath<?> table;
	private Path<?> result;
	private Path<?> collumnIdentifier;
	private Predicate predicate;
	/**
	 * Defaults to false, so a single match is expected unless this is set.
	 */
	private boolean allowMultipleResults;

	public SettingsLookupProcess table(RelationalPath<?> table) {
		this.table = table;
		return this;
	}

	public SettingsLookupProcess result(Path<?> result) {
		this.result = result;
		return this;
	}

	/**
	 * The column that identifies a row of the table by its code.
	 */
	public SettingsLookupProcess collumnIdentifier(Path<?> collumnIdentifier) {
		this.collumnIdentifier = collumnIdentifier;
		return this;
	}

	/**
	 * Replaces any earlier predicate instead of ANDing with it, unlike UpdateRecord.addCondition.
	 */
	public SettingsLookupProcess predicate(Predicate predicate) {
		this.predicate = predicate;
		return this;
	}

	/**
	 * With true the lookup gives the list of every match, else the single match.
	 */
	public SettingsLookupProcess allowMultipleResults(boolean allowMultipleResults) {
		this.allowMultipleResults = allowMultipleResults;
		return this;
	}

	public RelationalPath<?> getTable() {
		return table;
	}

	public Path<?> getResult() {
		return result;
	}

	public Path<?> getCollumnIdentifier() {
		return collumnIdentifier;
	}

	public Predicate getPredicate() {
		return predicate;
	}

	public boolean isAllowMultipleResults() {
		return allowMultipleResults;
	}
}
