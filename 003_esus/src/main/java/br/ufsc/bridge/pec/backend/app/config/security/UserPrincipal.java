package br.ufsc.bridge.pec.backend.app.config.security;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The signed-in user: who it is and the access (role in a place) it works under.
 */
@Getter
@AllArgsConstructor
public class UserPrincipal {

	/**
	 * Audits record this usuario's id as the acting user.
	 */
	private final UsuarioPrincipal usuario;
	private final AcessoPrincipal acesso;
}
