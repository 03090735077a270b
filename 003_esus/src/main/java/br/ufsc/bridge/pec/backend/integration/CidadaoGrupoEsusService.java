package br.ufsc.bridge.pec.backend.integration;

import br.ufsc.bridge.pec.model.cidadao.CidadaoGrupo;

import java.util.Collection;

/**
 * Os cidadãos unificados num cidadão master.
 */
public interface CidadaoGrupoEsusService {

	/**
	 * Keyed by the master cidadão's id, not any group member's.
	 */
	Collection<CidadaoGrupo> getTodosCidadaoGrupoByCidadaoMasterId(Long cidadaoMasterId);
}
