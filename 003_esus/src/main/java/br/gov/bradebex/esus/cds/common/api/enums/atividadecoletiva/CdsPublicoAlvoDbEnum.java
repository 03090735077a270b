/*
 * Maps the numeric ids of a collective activity's target audiences to constants, found by a linear
 * search.
 */
package br.gov.bradebex.esus.cds.common.api.enums.atividadecoletiva;

/**
 * Público-alvo da atividade coletiva; ids do leiaute do projeto.
 */
public enum CdsPublicoAlvoDbEnum {

	COMUNIDADE_EM_GERAL(1L),
	CRIANCA_0_A_3_ANOS(2L),
	CRIANCA_4_A_5_ANOS(3L),
	CRIANCA_6_A_11_ANOS(4L),
	ADOLESCENTE(5L),
	MULHER(6L),
	GESTANTE(7L),
	HOMEM(8L),
	FAMILIARES(9L),
	IDOSO(10L),
	PESSOAS_COM_DOENCAS_CRONICAS(11L),
	USUARIO_DE_TABACO(12L),
	USUARIO_DE_ALCOOL(13L),
	USUARIO_DE_OUTRAS_DROGAS(14L),
	PESSOAS_DE_SOFRIMENTO_MENTAL_SAUDE_MENTAL(15L),
	PROFISSIONAL_DE_EDUCACAO(16L),
	ADOLESCENTE_EM_ATENDIMENTO_SOCIOEDUCATIVO_EM_MEIO_ABERTO(17L),
	ADOLESCENTE_EM_ATENDIMENTO_SOCIOEDUCATIVO_EM_MEIO_FECHADO(18L),
	OUTROS(19L);

	/**
	 * Boxed Long, compared with equals in the lookup.
	 */
	private final Long id;

	CdsPublicoAlvoDbEnum(Long id) {
		this.id = id;
	}

	/** Null quando nenhuma constante tem o id. */
	public static CdsPublicoAlvoDbEnum getDbEnumById(Long id) {
		// The 19 ids run from 1 to 19 in declaration order. A null id, or one outside that range,
		// matches nothing and gives null.
		for (CdsPublicoAlvoDbEnum valor : values()) {
			if (valor.id.equals(id)) {
				return valor;
			}
		}
		return null;
	}
}
