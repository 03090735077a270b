package br.gov.bradebex.esus.model.res.enums;

/**
 * Motivos de inelegibilidade da FAE; ids do leiaute do projeto, na ordem das flags 1 a 5.
 */
public enum TipoInelegivelDbEnum {

	/**
	 * The ids follow the flag order 1 to 5, and reordering the constants does not change them.
	 */
	INSTABILIDADE_CLINICA(1L),
	NECESSIDADE_PROPEDEUTICA(2L),
	OUTRO_MOTIVO(3L),
	AUSENCIA_CUIDADOR(4L),
	OUTRAS_CONDICOES_SOCIAIS(5L);

	private final Long id;

	TipoInelegivelDbEnum(Long id) {
		this.id = id;
	}

	/** Null quando nenhuma constante tem o id. */
	public static TipoInelegivelDbEnum getEnumById(Long id) {
		// A null id also gives null, since equals(null) is false.
		for (TipoInelegivelDbEnum valor : values()) {
			if (valor.id.equals(id)) {
				return valor;
			}
		}
		return null;
	}
}
