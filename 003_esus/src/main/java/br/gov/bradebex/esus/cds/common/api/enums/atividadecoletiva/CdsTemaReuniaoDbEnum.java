package br.gov.bradebex.esus.cds.common.api.enums.atividadecoletiva;

/**
 * Temas de reunião da atividade coletiva; ids do leiaute do projeto.
 */
public enum CdsTemaReuniaoDbEnum {

	/**
	 * getDbEnumById matches on these ids; keep them unique, or the first declared wins.
	 */
	QUESTOES_ADMINISTRATIVAS_FUNCIONAMENTO(1L),
	PROCESSOS_DE_TRABALHO(2L),
	DIAGNOSTICO_DO_TERRITORIO_MONITORAMENTO_DO_TERRITORIO(3L),
	PLANEJAMENTO_MONITORAMENTO_DAS_ACOES_DA_EQUIPE(4L),
	DISCUSSAO_DE_CASO_PROJETO_TERAPEUTICO_SINGULAR(5L),
	EDUCACAO_PERMANENTE(6L),
	VIGILANCIA_EM_SAUDE(7L),
	OUTROS(8L);

	private final Long id;

	CdsTemaReuniaoDbEnum(Long id) {
		this.id = id;
	}

	/** Null quando nenhuma constante tem o id. */
	public static CdsTemaReuniaoDbEnum getDbEnumById(Long id) {
		// Scans all 8 constants; an unknown or null id gives null.
		for (CdsTemaReuniaoDbEnum valor : values()) {
			if (valor.id.equals(id)) {
				return valor;
			}
		}
		return null;
	}
}
