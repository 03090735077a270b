/*
 * Returns every citizen-group row whose master citizen id equals the given one. @Primary makes
 * this bean the one injected wherever several beans implement CidadaoGrupoEsusService.
 */
package br.ufsc.bridge.esus.integration.territorio;

import static br.ufsc.bridge.pec.model.cidadao.q4.QCidadaoGrupo.cidadaoGrupo;

import br.ufsc.bridge.pec.backend.integration.CidadaoGrupoEsusService;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.cidadao.CidadaoGrupo;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class CidadaoGrupoService implements CidadaoGrupoEsusService {

	@Autowired
	private DAO dao;

	@Override
	public Collection<CidadaoGrupo> getTodosCidadaoGrupoByCidadaoMasterId(Long cidadaoMasterId) {
		// The query has no orderBy, so the rows come in no defined order.
		return dao.queryFactory().selectFrom(cidadaoGrupo).where(cidadaoGrupo.cidadaoMasterId.eq(cidadaoMasterId)).fetch();
	}
}
