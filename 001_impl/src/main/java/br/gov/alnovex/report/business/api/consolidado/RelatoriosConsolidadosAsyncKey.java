package br.gov.alnovex.report.business.api.consolidado;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * Chave do relatório de situação do território em geração de um usuário: um por usuário, seja
 * PDF ou CSV (csv).
 */
@Getter
@RequiredArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RelatoriosConsolidadosAsyncKey {

	/**
	 * Only idUsuario counts for equals and hashCode, so a user's PDF and CSV requests share one
	 * key.
	 */
	@EqualsAndHashCode.Include
	private final Long idUsuario;

	@Setter
	private Boolean csv;
}
