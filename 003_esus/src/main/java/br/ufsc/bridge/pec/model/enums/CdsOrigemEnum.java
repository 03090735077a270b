package br.ufsc.bridge.pec.model.enums;

/**
 * Origem de uma ficha CDS (tpCdsOrigem das fichas).
 */
public enum CdsOrigemEnum {

	/**
	 * getId gives 3 for PEC, the value carried as tpCdsOrigem.
	 */
	PEC(3);

	private final Integer id;

	CdsOrigemEnum(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}
}
