package br.gov.bradebex.esus.cds.common.api.enums.atividadecoletiva;

import java.util.Set;

/**
 * Categoria dos tipos de atividade coletiva. No leiaute do projeto os tipos 1 a 3 são reuniões; os
 * demais são atividades em grupo.
 */
public enum CdsCategoriaTipoAtividadeColetivaDbEnum {

	/**
	 * Only reunião lists ids, so every other tipo gets null from the lookup.
	 */
	REUNIAO(1L, 2L, 3L);

	private final Set<Long> tiposAtividade;

	CdsCategoriaTipoAtividadeColetivaDbEnum(Long... tiposAtividade) {
		// Set.of rejects null and duplicate ids, which would fail enum initialization.
		this.tiposAtividade = Set.of(tiposAtividade);
	}

	/** Null quando o tipo não é de nenhuma categoria. */
	public static CdsCategoriaTipoAtividadeColetivaDbEnum getCategoriaByTipoAtividadeId(Long tipoAtividade) {
		for (CdsCategoriaTipoAtividadeColetivaDbEnum categoria : values()) {
			// A null tipo throws NullPointerException, since sets from Set.of reject null in
			// contains.
			if (categoria.tiposAtividade.contains(tipoAtividade)) {
				return categoria;
			}
		}
		return null;
	}
}
