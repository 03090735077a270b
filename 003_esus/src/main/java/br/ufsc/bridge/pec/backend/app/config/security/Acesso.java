package br.ufsc.bridge.pec.backend.app.config.security;

import lombok.Data;

/**
 * The access (actor role) of a logged-in user: where it acts.
 */
@Data
public class Acesso {

	private Long municipioId;
}
