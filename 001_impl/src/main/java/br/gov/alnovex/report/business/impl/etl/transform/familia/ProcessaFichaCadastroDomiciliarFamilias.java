/*
 * Finds household registration records that are not refused and still flagged CALCULAR_ARVORE,
 * either on the household itself or on a citizen matched to its family's responsible by CNS or
 * CPF, and recalculates their family data. pages collects the keys of these records and splits
 * them into pages. process handles one page: it reloads each key's joined rows, groups consecutive
 * rows of the same form, and passes each group through four collaborators in a fixed order. After
 * the collaborators run, it sets the group's flags to CALCULADO. All groups of a page share one
 * cached ReportEtlContext, which is flushed once at the end of the page.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULADO;
import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULAR_ARVORE;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia.tbFatCadDomFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.core.CollectionPagedProcessor;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFamilia;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Paged processor whose page type is a collection of household keys; pages builds those
 * collections and process consumes one at a time.
 */
@Service
@Transactional
public class ProcessaFichaCadastroDomiciliarFamilias
        implements CollectionPagedProcessor<Collection<ProcessaFichaCadastroDomiciliarFamilias.DTOPage>> {
		
	private static final Logger log = LoggerFactory.getLogger(ProcessaFichaCadastroDomiciliarFamilias.class);

	/**
	 * Second alias of the citizen table, so the same table can be joined twice in one query: once
	 * on the responsible's CNS and once on the responsible's CPF.
	 */
	private static final QTbFatCidadao tbFatCidadaoCpf = new QTbFatCidadao("cidadaoCpf");

	/**
	 * A row qualifies when the household, the CNS-matched citizen or the CPF-matched citizen has
	 * stProcessoFamilia equal to CALCULAR_ARVORE. Because the citizen joins are left joins, an
	 * unmatched alias yields null columns, so under SQL null semantics only the remaining branches
	 * can select the row.
	 */
	private static final BooleanExpression CONDITION_PROCESSO =
			QTbFatCadDomiciliar.tbFatCadDomiciliar.stProcessoFamilia.eq(CALCULAR_ARVORE).or(
			QTbFatCidadao.tbFatCidadao.stProcessoFamilia.eq(CALCULAR_ARVORE).or(
			tbFatCidadaoCpf.stProcessoFamilia.eq(CALCULAR_ARVORE)));

	/**
	 * Default handed to context.getProcessorPageSize; the size actually used is whatever that call
	 * returns.
	 */
	private static final int BATCH_SIZE = 10;

	/**
	 * Aliases for the coalesced citizen columns selected in loadPage, so code holding the tuple,
	 * including atualizarStProcessoFamilia, reads them back by these same paths.
	 */
	public static final NumberPath<Long>    CO_SEQ_FAT_CIDADAO        = Expressions.numberPath(Long.class,"coSeqFatCidadaoAlias");
	public static final NumberPath<Integer> ST_MUDOU                  = Expressions.numberPath(Integer.class,"stMudouAlias");
	public static final NumberPath<Integer> ST_RESPONSAVEL_FAMILIAR   = Expressions.numberPath(Integer.class,"stResponsavelFamiliarAlias");
	public static final NumberPath<Integer> ST_VIVO                   = Expressions.numberPath(Integer.class,"stVivoAlias");
	public static final NumberPath<Integer>	ST_PROCESSO_FAMILIA       = Expressions.numberPath(Integer.class,"stProcessoFamiliaAlias");
	public static final NumberPath<Long>    CO_DIM_TEMPO              = Expressions.numberPath(Long.class,"coDimTempoAlias");
	public static final NumberPath<Long>    CO_DIM_TEMPO_VALDD_EQUIPE = Expressions.numberPath(Long.class,"coDimTempoValddEquipeAlias");


	@Inject private SQLContext sqlContext;
	
	@Inject ReportEtlContextFactory reportEtlContextFactory;
	
	@Inject ProcessaFamiliaPeriodos processaFamiliaPeriodos;

	@Inject ProcessarFamiliaComDomicilio processarFamiliaFichasRetroativas;

	@Inject ProcessarFamiliaCidadaoVivoMorto processarFamiliaCidadaoVivoMorto;

	@Inject ProcessarFamiliaCidadaoUnicoTerritorio processarFamiliaCidadaoUnicoTerritorio;

	/**
	 * Runs in its own transaction and returns only keys; the detailed rows are fetched later, per
	 * key, by loadPage.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public Collection<Collection<DTOPage>> pages(final ReportEtlChannelContext context) throws ETLException {

		// Repeats the joins of loadPage so CONDITION_PROCESSO can test citizen flags. A citizen
		// matches when unit and team agree, its coDimTempoValddEquipe is at or after the family's
		// coDimTempo, and its coDimTempo is before the family's coDimTempoValidade. Distinct
		// collapses the many family and citizen rows of one household into one (coDimTempo,
		// coSeqFatCadDomiciliar) key, ordered oldest first.
		final List<Tuple> result = sqlContext.newQuery()
				.from(tbFatCadDomiciliar)
				.leftJoin(tbFatCadDomFamilia)
				.  on(tbFatCadDomiciliar.coSeqFatCadDomiciliar.eq(tbFatCadDomFamilia.coFatCadDomiciliar))
				.leftJoin(tbFatCidadao)
				.  on(tbFatCadDomFamilia.nuCnsResponsavel  .eq (tbFatCidadao.nuCns)
				.and (tbFatCadDomFamilia.coDimUnidadeSaude .eq (tbFatCidadao.coDimUnidadeSaude))
				.and (tbFatCadDomFamilia.coDimEquipe       .eq (tbFatCidadao.coDimEquipe))
				.and (tbFatCidadao.    coDimTempoValddEquipe.goe(tbFatCadDomFamilia.coDimTempo))
				.and (tbFatCidadao.    coDimTempo           .lt (tbFatCadDomFamilia.coDimTempoValidade)))
				.leftJoin(tbFatCidadaoCpf)
				.  on(tbFatCadDomFamilia.nuCpfResponsavel  .eq (tbFatCidadaoCpf.nuCpfCidadao)
				.and (tbFatCadDomFamilia.coDimUnidadeSaude .eq (tbFatCidadaoCpf.coDimUnidadeSaude))
				.and (tbFatCadDomFamilia.coDimEquipe       .eq (tbFatCidadaoCpf.coDimEquipe))
				.and (tbFatCidadaoCpf.   coDimTempoValddEquipe.goe(tbFatCadDomFamilia.coDimTempo))
				.and (tbFatCidadaoCpf.   coDimTempo           .lt (tbFatCadDomFamilia.coDimTempoValidade)))
				.where (tbFatCadDomiciliar.stRecusaCadastro.eq(0).and(CONDITION_PROCESSO))
				.orderBy(
				tbFatCadDomiciliar.coDimTempo.       asc(),
				tbFatCadDomiciliar.coSeqFatCadDomiciliar.asc())				
				.select(
				tbFatCadDomiciliar.coDimTempo,
				tbFatCadDomiciliar.coSeqFatCadDomiciliar)
                .distinct()
				.fetch();

		final List<Collection<DTOPage>> pages = new LinkedList<>();

		int countPage = 0;
		List<DTOPage> pageIn = new LinkedList();
		for(final com.querydsl.core.Tuple tuple : result) {
			final DTOPage page = new DTOPage();
			page.coDimTempo         = tuple.get(tbFatCadDomiciliar.coDimTempo);
			page.coSeqFatCadDomiciliar = tuple.get(tbFatCadDomiciliar.coSeqFatCadDomiciliar);
			pageIn.add(page);
			// A page closes once it holds pageSize keys.
			if (++countPage >= context.getProcessorPageSize(this, BATCH_SIZE)) {
				pages.add(pageIn);
				pageIn = new LinkedList<>();
				countPage = 0;
			}
		}

		// Adds the trailing partial page: with a page size of 10 and 23 keys, the loop closes two
		// pages of 10 and this adds a third page of 3. When no key qualifies, the result is empty.
		if (!pageIn.isEmpty()) {
			pages.add(pageIn);
		}

		return pages;
	}

	/**
	 * Loads every joined row of one household key. The refusal and CONDITION_PROCESSO filters are
	 * applied again because earlier groups may already have set citizen flags to CALCULADO. In
	 * that case the key returns no rows and process does nothing for it. The ordering puts
	 * coDimTempo and nuUuidFicha first, so that process can group consecutive rows of the same
	 * form. The coalesced citizen columns prefer the CNS match and fall back to the CPF match only
	 * when the CNS column is null.
	 */
	private List<com.querydsl.core.Tuple> loadPage(DTOPage page) {
		List<Tuple> result = sqlContext.newQuery()
				.from(tbFatCadDomiciliar)
				.leftJoin(tbFatCadDomFamilia)
				.  on(tbFatCadDomiciliar.coSeqFatCadDomiciliar.eq(tbFatCadDomFamilia.coFatCadDomiciliar))
				.leftJoin(tbFatCidadao)
				.  on(tbFatCadDomFamilia.nuCnsResponsavel  .eq (tbFatCidadao.nuCns)
				.and (tbFatCadDomFamilia.coDimUnidadeSaude .eq (tbFatCidadao.coDimUnidadeSaude))
				.and (tbFatCadDomFamilia.coDimEquipe       .eq (tbFatCidadao.coDimEquipe))
				.and (tbFatCidadao.    coDimTempoValddEquipe.goe(tbFatCadDomFamilia.coDimTempo))
				.and (tbFatCidadao.    coDimTempo           .lt (tbFatCadDomFamilia.coDimTempoValidade)))
				.leftJoin(tbFatCidadaoCpf)
				.  on(tbFatCadDomFamilia.nuCpfResponsavel  .eq (tbFatCidadaoCpf.nuCpfCidadao)
				.and (tbFatCadDomFamilia.coDimUnidadeSaude .eq (tbFatCidadaoCpf.coDimUnidadeSaude))
				.and (tbFatCadDomFamilia.coDimEquipe       .eq (tbFatCidadaoCpf.coDimEquipe))
				.and (tbFatCidadaoCpf.   coDimTempoValddEquipe.goe(tbFatCadDomFamilia.coDimTempo))
				.and (tbFatCidadaoCpf.   coDimTempo           .lt (tbFatCadDomFamilia.coDimTempoValidade)))
				.where (
				tbFatCadDomiciliar.coDimTempo.eq(page.coDimTempo)
				.and(tbFatCadDomiciliar.coSeqFatCadDomiciliar.eq(page.coSeqFatCadDomiciliar))
				.and(tbFatCadDomiciliar.stRecusaCadastro.eq(0))
				.and(CONDITION_PROCESSO))
				.orderBy(
				tbFatCadDomiciliar.coDimTempo.           asc(),
				tbFatCadDomiciliar.nuUuidFicha.          asc(),
				tbFatCadDomiciliar.nuUuidFichaOrigem.    asc(),
				tbFatCadDomiciliar.coDimUnidadeSaude.    asc(),
				tbFatCadDomiciliar.coDimEquipe.          asc(),
				tbFatCadDomFamilia.nuCpfResponsavel.     asc(),
				tbFatCadDomFamilia.nuCnsResponsavel.     asc(),
				tbFatCidadao.      coDimTempo.coalesce(tbFatCidadaoCpf.coDimTempo).asc(),
				tbFatCidadao.      nuUuidFicha.coalesce(tbFatCidadaoCpf.nuUuidFicha).asc()
				)
				.select(
				tbFatCadDomiciliar.coSeqFatCadDomiciliar,
				tbFatCadDomiciliar.stProcessoFamilia,
				tbFatCadDomFamilia.coSeqFatCadDomFamilia,
				tbFatCadDomiciliar.nuUuidFicha,
				tbFatCadDomiciliar.nuUuidFichaOrigem,
				tbFatCidadao.coSeqFatCidadao.   coalesce(tbFatCidadaoCpf.coSeqFatCidadao).                                                                      as (CO_SEQ_FAT_CIDADAO),
				tbFatCidadao.stMudou.           coalesce(tbFatCidadaoCpf.stMudou).                                                                              as (ST_MUDOU),
				tbFatCidadao.stResponsavelFamiliar.coalesce(tbFatCidadaoCpf.stResponsavelFamiliar).                                                             as (ST_RESPONSAVEL_FAMILIAR),
				tbFatCidadao.stVivo.            coalesce(tbFatCidadaoCpf.stVivo).                                                                               as (ST_VIVO),
				tbFatCidadao.stProcessoFamilia. coalesce(tbFatCidadaoCpf.stProcessoFamilia).                                                                    as (ST_PROCESSO_FAMILIA),
				tbFatCadDomFamilia.stMudou,
				tbFatCadDomFamilia.stRecusaCadastro,
				tbFatCadDomFamilia.nuCpfResponsavel,
				tbFatCadDomFamilia.nuCnsResponsavel,
				tbFatCadDomiciliar.coDimMunicipio,
				tbFatCadDomiciliar.coDimUnidadeSaude,
				tbFatCadDomiciliar.coDimEquipe,
				tbFatCadDomiciliar.coDimTempo,
				tbFatCadDomFamilia.coDimTempoValidade,
				tbFatCidadao.      coDimTempo.           coalesce(tbFatCidadaoCpf.coDimTempo).                                                                    as(CO_DIM_TEMPO),
				tbFatCidadao.      coDimTempoValddEquipe.coalesce(tbFatCidadaoCpf.coDimTempoValddEquipe).                                                        as(CO_DIM_TEMPO_VALDD_EQUIPE))
				.fetch();
		return result;
	}

	/**
	 * When called through the Spring proxy, REQUIRES_NEW gives each page its own transaction, so
	 * the collaborators' writes and the flag updates of one page commit or roll back together. It
	 * always returns true once the page completes.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public boolean process(final ReportEtlChannelContext context, final Collection<DTOPage> page) throws ETLException {
		final StopWatch stopWatch = new StopWatch();
		stopWatch.start();

		// A single cached context is shared by every group of the page and flushed once after the
		// last key.
		final ReportEtlContext reportEtlContext = reportEtlContextFactory.createWithCache();

		final QueryProcessoFichaComparator comparator = new QueryProcessoFichaComparator();

		for(DTOPage dtoPage : page) {

			List<Tuple> list = loadPage(dtoPage);

			// agrupa as tuplas consecutivas da mesma ficha (coDimTempo + nuUuidFicha)
			List<Tuple> tuples = new LinkedList<>();
			Tuple tupleOld = null;
			// Starts a new group whenever the form key differs from the first row of the current
			// group. For rows keyed A, A, B, it sends [A, A] when B arrives, and [B] after the
			// loop. The first row is compared with a null tuple, which normally differs, so the
			// initial empty group is sent and ignored.
			for(Tuple tuple : list) {
				if (comparator.compare(tuple, tupleOld) != 0) {

					processarFichas(reportEtlContext, tuples);

					tuples = new ArrayList();
					tupleOld = tuple;
				}
				tuples.add(tuple);
			}
			processarFichas(reportEtlContext, tuples);
		}

		reportEtlContext.flush();

		return true;
	}

	/**
	 * Handles one form's rows. The order matters: the period step produces the family records, the
	 * household step runs on the same rows, and the families are then sorted by coDimTempo before
	 * the two steps that consume them.
	 */
	private void processarFichas(ReportEtlContext reportEtlContext, List<Tuple> tuplesProcess)  {

		// Guards the empty group that process sends before the first row and after a key that
		// loaded nothing.
		if (tuplesProcess.isEmpty()) {
			return;
		}

		final List<Record> familias = processaFamiliaPeriodos.processaFichaCadastroDomiciliar(reportEtlContext, tuplesProcess);

		processarFamiliaFichasRetroativas.processaFichaCadastroDomiciliar(reportEtlContext, tuplesProcess);

		// Orders families oldest first by coDimTempo; null records sort after all non-null ones.
		familias.sort((o1, o2) -> {
			if (o1 == o2) {
				return 0;
			}
			if (o1 == null) {
				return 1;
			}
			if (o2 == null) {
				return -1;
			}
			return o1.get(QTbFatFamilia.tbFatFamilia.coDimTempo).compareTo(o2.get(QTbFatFamilia.tbFatFamilia.coDimTempo));
		});

		processarFamiliaCidadaoVivoMorto.processaFichaCadastroDomiciliar(reportEtlContext, familias);


		processarFamiliaCidadaoUnicoTerritorio.processaFichaCadastroDomiciliar(reportEtlContext, familias);

		// Runs last, so flags change only after every collaborator has handled the group; if one
		// throws, the flags are left unchanged.
		atualizarStProcessoFamilia(tuplesProcess);
	}

	/**
	 * Marks as CALCULADO only the rows whose flag was CALCULAR_ARVORE when loaded. Because
	 * CO_SEQ_FAT_CIDADAO and ST_PROCESSO_FAMILIA are coalesced, a household whose responsible
	 * matched by both CNS and CPF contributes only the CNS-matched citizen. A group with several
	 * rows can add the same id more than once, which the IN list accepts.
	 */
	private void atualizarStProcessoFamilia(List<Tuple> tuplesProcess) {

		final List<Long> coSeqFatCadDomiciliars = new LinkedList<>();
		final List<Long> coSeqFatCidadaos       = new LinkedList<>();

		for(final Tuple tuple : tuplesProcess) {

			Long coSeqFatCadDomiciliar = tuple.get(tbFatCadDomiciliar.coSeqFatCadDomiciliar);
			if (coSeqFatCadDomiciliar != null) {
				boolean tbFatCadDomiciliarStProcessoFamilia = CALCULAR_ARVORE.compareTo(tuple.get(tbFatCadDomiciliar.stProcessoFamilia)) == 0;
				if (tbFatCadDomiciliarStProcessoFamilia) {
					coSeqFatCadDomiciliars.add(coSeqFatCadDomiciliar);
				}
			}

			// Null when neither citizen join matched this row, so no citizen update is collected
			// for it.
			Long coSeqFatCidadao = tuple.get(CO_SEQ_FAT_CIDADAO);
			if (coSeqFatCidadao != null) {
				boolean tbFatCidadaoStProcessoFamilia = CALCULAR_ARVORE.compareTo(tuple.get(ST_PROCESSO_FAMILIA)) == 0;
				if (tbFatCidadaoStProcessoFamilia) {
					coSeqFatCidadaos.add(coSeqFatCidadao);
				}
			}


		}

		// Each non-empty list becomes a single bulk update; an empty list issues no statement.
		if (!coSeqFatCadDomiciliars.isEmpty()) {
			sqlContext.update(tbFatCadDomiciliar)
					.set(tbFatCadDomiciliar.stProcessoFamilia, CALCULADO)
					.where(tbFatCadDomiciliar.coSeqFatCadDomiciliar.in(coSeqFatCadDomiciliars))
					.execute();
		}

		if (!coSeqFatCidadaos.isEmpty()) {
			sqlContext.update(tbFatCidadao)
					.set(tbFatCidadao.stProcessoFamilia, CALCULADO)
					.where(tbFatCidadao.coSeqFatCidadao.in(coSeqFatCidadaos))
					.execute();
		}
	}

	/**
	 * Treats two tuples as the same form when coDimTempo and nuUuidFicha are equal; the other
	 * columns are ignored.
	 */
	class QueryProcessoFichaComparator implements Comparator<Tuple> {
		@Override
		public int compare(final Tuple o1, final Tuple o2) {
			return tuple2Dto(o1).compareTo(tuple2Dto(o2));
		}

		/**
		 * A null tuple maps to a DTO with null fields instead of failing, which lets process
		 * compare its first row against no previous row.
		 */
		public QueryProcessoFichaDTO tuple2Dto(final Tuple tuple) {
			final QueryProcessoFichaDTO dto = new QueryProcessoFichaDTO();
			if (tuple != null) {
				dto.coDimTempo    = tuple.get(tbFatCadDomiciliar.coDimTempo);
				dto.nuUuidFicha   = tuple.get(tbFatCadDomiciliar.nuUuidFicha);
			}
			return dto;
		}
	}

	/**
	 * Sort key for one form; CompareToBuilder orders a null field before any non-null value.
	 */
	class QueryProcessoFichaDTO implements Comparable<QueryProcessoFichaDTO> {
		Long coDimTempo;
		String nuUuidFicha;
		@Override
		public int compareTo(final QueryProcessoFichaDTO o) {
			// A missing other DTO counts as smaller, so this DTO sorts after it.
			if (o == null) {
				return 1;
			}

			return new CompareToBuilder()
					.append(coDimTempo,       o.coDimTempo)
					.append(nuUuidFicha,      o.nuUuidFicha)
					.toComparison();
		}
	}

	/**
	 * Key of one household record, carried from pages to loadPage; the pair is unique within one
	 * result of pages because that query is distinct.
	 */
	public static class DTOPage {
		Long coDimTempo;
		Long coSeqFatCadDomiciliar;
	}
}
