package br.ufsc.bridge.esus.integration.territorio;

import static br.ufsc.bridge.pec.model.territorio.q4.QFamilia.familia;

import br.gov.bradebex.esus.cds.common.api.formatter.EquipeFormatter;
import br.ufsc.bridge.pec.backend.integration.FamiliaIntegrationPecService;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.territorio.Familia;
import br.ufsc.bridge.pec.model.territorio.RendaFamiliar;

import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Predicate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * As famílias dos imóveis. As famílias guardam o INE formatado (EquipeFormatter.getIne), então o
 * INE recebido nas buscas por território é formatado antes de comparar.
 */
@Service
@Primary
public class FamiliaService implements FamiliaIntegrationPecService {

	/** Da família de ficha domiciliar mais antiga à mais recente; uma família ainda não gravada vem depois das gravadas da mesma data. */
	static final Comparator<Familia> ATUALIZACAO = Comparator.comparing(Familia::getDataAtualizacaoFcd, Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparing(Familia::getId, Comparator.nullsLast(Comparator.naturalOrder()));

	/**
	 * Two ATUALIZACAO rules matter here. A null ficha date sorts first, so that family counts as
	 * the oldest. A null id sorts last, so an unsaved family beats a saved one with the same date.
	 */
	@Autowired
	private DAO dao;

	@Override
	public Set<Familia> findFamiliasByDomicilioAndTerritorio(Long domicilioId, String cnes, String ine) {
		// Families are collected into a HashSet, so repeated rows collapse by Familia equality. A
		// null cnes or ine drops that filter.
		return new HashSet<>(dao.queryFactory().selectFrom(familia).where(familia.domicilio().id.eq(domicilioId), territorio(cnes, ine)).fetch());
	}

	@Override
	public void save(Familia familiaSalvar) {
		dao.persist(familiaSalvar);
	}

	@Override
	public RendaFamiliar getRendaFamiliarById(Long id) {
		return id == null ? null : dao.find(RendaFamiliar.class, id);
	}

	@Override
	public Collection<Familia> findFamiliasByCpfCnsResponsavel(Set<String> cpfCns) {
		// Null cnes and ine mean no territory filter, so families from every territory are
		// returned.
		return findFamiliasByCpfCnsResponsavelAndTerritorio(cpfCns, null, null);
	}

	@Override
	public Set<Familia> findFamiliasByCpfCnsResponsavelAndTerritorio(Set<String> cpfCns, String cnes, String ine) {
		// An empty set returns before querying. A null set fails here.
		if (cpfCns.isEmpty()) {
			return Collections.emptySet();
		}
		return new HashSet<>(dao.queryFactory().selectFrom(familia).where(familia.cpfCnsResponsavel.in(cpfCns), territorio(cnes, ine)).fetch());
	}

	/**
	 * Famílias do mesmo responsável no mesmo imóvel e território são a mesma família: fica a de
	 * ficha mais recente, as outras são apagadas.
	 */
	@Override
	public List<Long> removerDuplicadasByCpfCnsResponsavel(String cpfCns) {
		// Families are grouped by imóvel id, CNES and INE. Arrays.asList accepts nulls, so
		// families with no imóvel share one key. The reversed sort puts the newest first, and
		// skip(1) keeps it. For example, fichas of day 1, day 3 and none keep the day-3 family and
		// delete the others.
		List<Long> duplicadas = findFamiliasByCpfCnsResponsavel(Collections.singleton(cpfCns)).stream()
				.collect(Collectors.groupingBy(f -> Arrays.asList(f.getDomicilio() == null ? null : f.getDomicilio().getId(), f.getCnes(), f.getIne())))
				.values().stream()
				.flatMap(mesmaFamilia -> mesmaFamilia.stream().sorted(ATUALIZACAO.reversed()).skip(1))
				.map(Familia::getId)
				.collect(Collectors.toList());
		// The delete is skipped when nothing repeats, which avoids an empty IN list.
		if (!duplicadas.isEmpty()) {
			dao.queryFactory().delete(familia).where(familia.id.in(duplicadas)).execute();
		}
		return duplicadas;
	}

	/**
	 * allOf ignores null arguments and yields null when both are null, so where() adds no
	 * condition. The INE is formatted so that it matches the stored form.
	 */
	private static Predicate territorio(String cnes, String ine) {
		return ExpressionUtils.allOf(cnes == null ? null : familia.cnes.eq(cnes), ine == null ? null : familia.ine.eq(EquipeFormatter.getIne(ine)));
	}
}
