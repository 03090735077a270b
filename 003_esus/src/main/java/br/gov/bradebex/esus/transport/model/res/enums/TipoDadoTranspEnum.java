/*
 * Pairs each kind of transport record with its stored numeric id; getById does the reverse lookup
 * by scanning values().
 */
package br.gov.bradebex.esus.transport.model.res.enums;

/**
 * Tipo de uma ficha recebida em tb_dado_transp (coluna tp_dado_transp).
 */
public enum TipoDadoTranspEnum {

	CDS_CADASTRO_INDIVIDUAL(2L),
	CDS_CADASTRO_DOMICILIAR(3L),
	CDS_FICHA_ATENDIMENTO_INDIVIDUAL(4L),
	CDS_FICHA_ATENDIMENTO_ODONTOLOGICO(5L),
	CDS_FICHA_ATIVIDADE_COLETIVA(6L),
	CDS_FICHA_PROCEDIMENTOS(7L),
	CDS_FICHA_VISITA_DOMICILIAR(8L),
	ESUS_PEC_ATENDIMENTO(9L),
	CDS_FICHA_ATENDIMENTO_DOMICILIAR(10L),
	CDS_FICHA_AVALIACAO_ELEGIBILIDADE(11L),
	CDS_FICHA_CONSUMO_ALIMENTAR(12L),
	CDS_FICHA_ZIKA(13L),
	CDS_FICHA_VACINACAO(14L),
	ESUS_PEC_CUIDADO_COMPARTILHADO(16L);

	/**
	 * The ids do not follow ordinal(), so a stored id maps back to a constant only through
	 * getById.
	 */
	private final Long id;

	TipoDadoTranspEnum(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	/** Null when no type has the id. */
	public static TipoDadoTranspEnum getById(Long id) {
		for (TipoDadoTranspEnum tipo : values()) {
			// A null argument matches no constant, so getById returns null.
			if (tipo.id.equals(id)) {
				return tipo;
			}
		}
		return null;
	}
}
