package br.gov.bradebex.esus.user.receita.filter;

import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;

import lombok.Data;

/**
 * De quem e de que atendimento são as receitas impressas, e quantas cabem numa página.
 */
@Data
public class ReceitaMedicamentoPageSeletor {

	/**
	 * Must be at least 1; the receituário is split into pages of this many lines.
	 */
	private int pageLength;
	private UserPrincipal userData;
	private Long atendimentoProfId;
	private Long cidadaoId;
	private Long prontuarioId;
}
