/*
 * Maps the numeric ids of a collective activity's health practices and themes to constants with
 * display titles, finds them by id, and exposes the practice subset as a fixed list.
 */
package br.gov.bradebex.esus.cds.common.api.enums.atividadecoletiva;

import java.util.EnumSet;
import java.util.List;

/**
 * Práticas em saúde (ids 1 a 16) e temas para saúde (ids 17 a 34) da atividade coletiva; ids do
 * leiaute do projeto.
 */
public enum CdsPraticasTemaSaudeDbEnum {

	/**
	 * Ids run from 1 to 34 in declaration order. The practice range below depends on that order,
	 * so adding or moving a constant between ANTROPOMETRIA and OUTRO_PROCEDIMENTO_COLETIVO changes
	 * which constants count as practices.
	 */
	ANTROPOMETRIA(1L, "Antropometria"),
	APLICACAO_TOPICA_DE_FLUOR(2L, "Aplicação tópica de flúor"),
	DESENVOLVIMENTO_DA_LINGUAGEM(3L, "Desenvolvimento da linguagem"),
	ESCOVACAO_DENTAL_SUPERVISIONADA(4L, "Escovação dental supervisionada"),
	FORNECIMENTO_KIT_BUCAL(5L, "Fornecimento de kit de saúde bucal"),
	PRATICAS_CORPORAIS_ATIVIDADE_FISICA(6L, "Práticas corporais / atividade física"),
	PROGRAMA_NACIONAL_CONTROLE_TABAGISMO_1(7L, "Programa de controle do tabagismo - sessão 1"),
	PROGRAMA_NACIONAL_CONTROLE_TABAGISMO_2(8L, "Programa de controle do tabagismo - sessão 2"),
	PROGRAMA_NACIONAL_CONTROLE_TABAGISMO_3(9L, "Programa de controle do tabagismo - sessão 3"),
	PROGRAMA_NACIONAL_CONTROLE_TABAGISMO_4(10L, "Programa de controle do tabagismo - sessão 4"),
	PROGRAMA_NACIONAL_CONTROLE_TABAGISMO_MANUTENCAO(11L, "Programa de controle do tabagismo - manutenção"),
	SAUDE_ADITIVA(12L, "Saúde auditiva"),
	SAUDE_OCULAR(13L, "Saúde ocular"),
	VERIFICACAO_DA_SITUACAO_VACINAL(14L, "Verificação da situação vacinal"),
	OUTRAS_PRATICAS(15L, "Outras práticas em saúde"),
	OUTRO_PROCEDIMENTO_COLETIVO(16L, "Outro procedimento coletivo"),
	/**
	 * First constant past the practice range, so getPraticasEmSaude leaves out this one and every
	 * constant after it.
	 */
	ACOES_COMBATE_AEDES_AEGYPTI(17L, "Ações de combate ao Aedes aegypti"),
	AGRAVOS_E_DOENCAS_NEGLIGENCIADAS(18L, "Agravos e doenças negligenciadas"),
	ALIMENTACAO_SAUDAVEL(19L, "Alimentação saudável"),
	AUTOCUIDADO_DE_PESSOAS_COM_DOENCAS_CRONICAS(20L, "Autocuidado de pessoas com doenças crônicas"),
	CIDADANIA_E_DIREITOS_HUMANOS(21L, "Cidadania e direitos humanos"),
	PREVENCAO_AO_USO_DE_ALCOOL_TABACO_E_OUTRAS_DROGAS(22L, "Prevenção ao uso de álcool, tabaco e outras drogas"),
	ENVELHECIMENTO_CLIMATERIO_ANDROPAUSA_ETC(23L, "Envelhecimento (climatério, andropausa etc.)"),
	PLANTAS_MEDICINAIS_FITOTERAPIA(24L, "Plantas medicinais / fitoterapia"),
	PREVENCAO_DA_VIOLENCIA_E_PROMOCAO_DA_CULTURA_DA_PAZ(25L, "Prevenção da violência e promoção da cultura da paz"),
	SAUDE_AMBIENTAL(26L, "Saúde ambiental"),
	SAUDE_BUCAL(27L, "Saúde bucal"),
	SAUDE_DO_TRABALHADOR(28L, "Saúde do trabalhador"),
	SAUDE_MENTAL(29L, "Saúde mental"),
	SAUDE_SEXUAL_E_REPRODUTIVA(30L, "Saúde sexual e reprodutiva"),
	SEMANA_SAUDE_NA_ESCOLA(31L, "Semana saúde na escola"),
	AMAMENTACAO(32L, "Amamentação"),
	ALIMENTACAO_COMPLEMENTAR_SAUDAVEL(33L, "Alimentação complementar saudável"),
	OUTROS_TEMAS(34L, "Outros temas");

	/**
	 * EnumSet.range goes by ordinal and includes both ends, which gives the 16 constants with ids
	 * 1 to 16. List.copyOf makes the list unmodifiable, so the shared static list can be returned
	 * as it is.
	 */
	private static final List<CdsPraticasTemaSaudeDbEnum> PRATICAS_EM_SAUDE = List
			.copyOf(EnumSet.range(ANTROPOMETRIA, OUTRO_PROCEDIMENTO_COLETIVO));

	private final Long id;

	/**
	 * Human-readable label, for example "Saúde bucal" for id 27.
	 */
	private final String titulo;

	CdsPraticasTemaSaudeDbEnum(Long id, String titulo) {
		this.id = id;
		this.titulo = titulo;
	}

	public String getTitulo() {
		return titulo;
	}

	/** Null quando nenhuma constante tem o id. */
	public static CdsPraticasTemaSaudeDbEnum getDbEnumById(Long id) {
		// Linear scan over all 34 constants. A null id matches none, since Long.equals(null) is
		// false, and gives null, as does any id outside 1 to 34.
		for (CdsPraticasTemaSaudeDbEnum valor : values()) {
			if (valor.id.equals(id)) {
				return valor;
			}
		}
		return null;
	}

	/** As práticas em saúde, na ordem do enum. */
	public static List<CdsPraticasTemaSaudeDbEnum> getPraticasEmSaude() {
		return PRATICAS_EM_SAUDE;
	}
}
