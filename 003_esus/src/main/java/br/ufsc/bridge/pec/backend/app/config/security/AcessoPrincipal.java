package br.ufsc.bridge.pec.backend.app.config.security;

import br.ufsc.bridge.pec.backend.common.recursos.Resource;
import br.ufsc.bridge.pec.model.papel.TipoAtorPapel;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * The access the user signed in with: the role (actor-role id and kind), the place it is bound to
 * (state, municipality, health unit, team: set as far as the role reaches), the occupation, and
 * the resources its profile grants.
 */
@Getter
@Setter
public class AcessoPrincipal {

	/**
	 * This is the actor-role id of the access.
	 */
	private Long id;
	private TipoAtorPapel tipoAcesso;
	private String ufSigla;
	private String ufNome;
	/**
	 * The place fields are filled only as far as the role reaches. Fields below that level stay
	 * null.
	 */
	private Long municipioId;
	private String municipioIbge;
	private String municipioNome;
	private String unidadeSaudeCnes;
	private String unidadeSaudeNome;
	private Long equipeId;
	private String equipeIne;
	private String equipeNome;
	/**
	 * This is the occupation code from the 2002 CBO.
	 */
	private String cboCodigo2002;
	private String cboNome;
	/**
	 * These are the resources the access profile grants.
	 */
	private Set<Resource> recursos;
}
