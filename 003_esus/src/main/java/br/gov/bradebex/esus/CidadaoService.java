package br.gov.bradebex.esus;

import static br.ufsc.bridge.pec.model.cidadao.q4.QCidadao.cidadao;

import br.ufsc.bridge.pec.backend.integration.CidadaoGrupoEsusService;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.cidadao.Cidadao;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

/**
 * Os cidadãos cadastrados: por id, pelo CNS e os CNS do grupo dos unificados num cidadão.
 */
@Service
public class CidadaoService {

	@Inject
	private DAO dao;

	@Inject
	private CidadaoGrupoEsusService cidadaoGrupoService;

	/**
	 * Os CNS dos cidadãos unificados no cidadão (o seu grupo de master).
	 */
	public Set<String> listCnsCidadaoUnificado(Long cidadaoId) {
		// Null CNS are dropped and repeats collapse, so the set can be smaller than the group; an
		// empty group gives an empty set.
		return cidadaoGrupoService.getTodosCidadaoGrupoByCidadaoMasterId(cidadaoId).stream()
				.map(cidadaoGrupo -> cidadaoGrupo.getCidadao().getCns())
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}

	/**
	 * Os documentos do cidadão de CNS dado (o de menor id, se houver mais de um); nulo se não houver.
	 */
	public CidadaoForm getCidadaoFormByCns(String cns) {
		// Ordering by id makes the pick stable when several cidadãos share one CNS; fetchFirst
		// gives null when none match.
		Cidadao encontrado = dao.queryFactory().selectFrom(cidadao).where(cidadao.cns.eq(cns)).orderBy(cidadao.id.asc()).fetchFirst();
		return encontrado == null ? null : new CidadaoForm(encontrado.getCpf(), encontrado.getCns());
	}

	public Cidadao getCidadaoById(Long cidadaoId) {
		return dao.find(Cidadao.class, cidadaoId);
	}
}
