package br.ufsc.bridge.pec.backend.app.config.security;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The signed-in person: id, name and every CNS the person has had.
 */
@Getter
@Setter
public class UsuarioPrincipal {

	private Long id;
	private String nome;
	/**
	 * This holds every CNS the person has had, not only the current one.
	 */
	private List<String> historicoCns;
}
