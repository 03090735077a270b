package br.ufsc.bridge.pec.backend.app.config.security;

import lombok.Data;

/**
 * The logged-in user and the access (actor role) in use.
 */
@Data
public class UserPrincipal {

	private Acesso acesso;
}
