/*
 * Maps the numeric ids of home-visit reasons to constants and groups two contiguous runs of them,
 * follow-up and environmental/vector control, as fixed collections.
 */
package br.gov.bradebex.esus.cds.common.api.enums.visitadomiciliar;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Motivos da visita domiciliar; ids do leiaute do projeto.
 */
public enum MotivoVisitaDbEnum {

	/**
	 * Ids run from 1 to 38 in declaration order. Both groups below are ranges by position, so
	 * inserting or moving a constant inside them changes which constants belong to the group.
	 */
	CADASTRAMENTO_ATUALIZACAO(1L),
	VISITA_PERIODICA(2L),
	EGRESSO_INTERNACAO(3L),
	CONTROLE_AMBIENTES_VETORES(4L),
	CONVITE_ATIVIDADES_CAMPANHA(5L),
	ORIENTACAO_PREVENCAO(6L),
	OUTROS(7L),
	CONSULTA(8L),
	EXAME(9L),
	VACINA(10L),
	CONDICIONALIDADES_BOLSA_FAMILIA(11L),
	GESTANTE(12L),
	PUERPERA(13L),
	RECEMNASCIDO(14L),
	CRIANCA(15L),
	DESNUTRICAO(16L),
	REABILITACAO_DEFICIENCIA(17L),
	HIPERTENSAO(18L),
	DIABETES(19L),
	ASMA(20L),
	DPOC_ENFISEMA(21L),
	CANCER(22L),
	OUTRASDOENCASCRONICAS(23L),
	HANSENIASE(24L),
	TUBERCULOSE(25L),
	SINTOMATICOS_RESPIRATORIOS(26L),
	TABAGISTA(27L),
	DOMICILIADOS_ACAMADOS(28L),
	VULNERABILIDADE_SOCIAL(29L),
	BOLSA_FAMILIA(30L),
	SAUDE_MENTAL(31L),
	USUARIO_ALCOOL(32L),
	USUARIO_OUTRAS_DROGAS(33L),
	PESSOA_IDOSA(34L),
	ACAO_EDUCATIVA(35L),
	IMOVEL_COM_FOCO(36L),
	ACAO_MECANICA(37L),
	TRATAMENTO_FOCAL(38L);

	/**
	 * EnumSet.range works by ordinal and includes both ends, and the unmodifiable wrapper lets the
	 * shared static set be handed out directly. For example, ASMA (id 20) falls inside this range.
	 */
	private static final Collection<MotivoVisitaDbEnum> ACOMPANHAMENTO = Collections.unmodifiableSet(EnumSet.range(GESTANTE, PESSOA_IDOSA));

	private static final Collection<MotivoVisitaDbEnum> CONTROLE_AMBIENTAL_VETORIAL = Collections
			.unmodifiableSet(EnumSet.range(ACAO_EDUCATIVA, TRATAMENTO_FOCAL));

	private final Long id;

	MotivoVisitaDbEnum(Long id) {
		this.id = id;
	}

	/** Null quando nenhuma constante tem o id. */
	public static MotivoVisitaDbEnum getDbEnumById(Long id) {
		// Linear scan; a null id never equals a constant's id, so it gives null.
		for (MotivoVisitaDbEnum valor : values()) {
			if (valor.id.equals(id)) {
				return valor;
			}
		}
		return null;
	}

	/** Os 23 motivos de acompanhamento, de GESTANTE a PESSOA_IDOSA. */
	public static Collection<MotivoVisitaDbEnum> getAcompanhamento() {
		return ACOMPANHAMENTO;
	}

	/** Os 4 motivos de controle ambiental/vetorial, de ACAO_EDUCATIVA a TRATAMENTO_FOCAL. */
	public static Collection<MotivoVisitaDbEnum> getControleAmbientalVetorial() {
		return CONTROLE_AMBIENTAL_VETORIAL;
	}
}
