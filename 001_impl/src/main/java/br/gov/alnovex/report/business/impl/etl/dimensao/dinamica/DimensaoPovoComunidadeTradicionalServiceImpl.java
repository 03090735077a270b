/*
 * Keeps a dimension table of traditional peoples or communities, whose rows are keyed by an
 * identifier string and get their description in a later pass. lookupOrInsert returns an existing
 * row's key, or inserts a placeholder row that holds only the identifier, so its description stays
 * null. normalize then reads every row with a null description, fetches the name from the source
 * table and writes it back through an ETL context that is flushed at the end. resetDimensao nulls
 * the descriptions again, and loadPage serves paged searches through the shared dimension service.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoPovoComunidadeTradicionalService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoServiceImpl.SettingLoadPage;
import br.gov.alnovex.report.common.api.relatorios.DimensaoPovoComunidadeTradicionalSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.DimensaoPovoComunidadeTradicionalSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.MDimensaoPovoComunidadeTradicionalSearchDTO;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimPovoComunidadTrad;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbPovoComunidadeTradicional;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.querydsl.selection.Select;

import com.mysema.commons.lang.CloseableIterator;
import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLQuery;
import com.obdelix.seriet10.common.types.PageDTO;

import javax.inject.Inject;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DimensaoPovoComunidadeTradicionalServiceImpl implements DimensaoPovoComunidadeTradicionalService {

	@Inject
	SQLContext sqlContext;

	@Inject
	ReportEtlContextFactory reportEtlContextFactory;

	@Inject
	DimensaoServiceImpl dimensaoServiceImpl;

	/**
	 * Clears the description of every row except the ID_DIM_NAO_INFORMADO row, which puts those
	 * rows back into normalize's pending set. Runs in its own new transaction and returns true
	 * whatever the number of rows affected.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean resetDimensao() throws ETLException {

		sqlContext.update(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad)
				.where(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.coSeqDimPovoComunidadTrad
						.ne(ETLConstants.ID_DIM_NAO_INFORMADO))
				.setNull(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.dsPovoComunidadeTradicional).execute();

		return true;
	}

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean normalize() throws ETLException {

		// Every insertOrUpdate in this pass goes to this context, and flush below is reached only
		// when the loop finishes without an exception.
		ReportEtlContext reportEtlContext = reportEtlContextFactory.createWithCache();

		// Pending rows are those with a null description: placeholders from insertRecordTmp and
		// rows cleared by resetDimensao. The identifier column is a string, so the ascending order
		// is textual, and "10" sorts before "9".
		SQLQuery<?> query = sqlContext.newQuery().from(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad)
				.where(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.dsPovoComunidadeTradicional.isNull())
				.orderBy(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.nuIdentificador.asc());

		try (CloseableIterator<Tuple> iterator = query
				.select(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.coSeqDimPovoComunidadTrad,
						QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.nuIdentificador)
				.iterate()) {

			// Returns false when nothing is pending, so callers can tell that no work was done;
			// flush is skipped in that case.
			if (!iterator.hasNext()) {
				return false;
			}

			while (iterator.hasNext()) {

				Tuple tuple = iterator.next();
				extractPovoComunTrad(reportEtlContext, tuple);
			}
		} catch (Exception ex) {
			throw new ETLException(ex.getMessage(), ex);
		}

		reportEtlContext.flush();

		return true;
	}

	/**
	 * Resolves one pending row. The record carries the row's own coSeqDimPovoComunidadTrad
	 * together with its identifier, so the write is tied to that row rather than to a new key.
	 */
	private void extractPovoComunTrad(ReportEtlContext reportEtlContext, Tuple tuple) throws ETLException {

		Long id = tuple.get(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.coSeqDimPovoComunidadTrad);
		String nuIdentificador = tuple
				.get(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.nuIdentificador);

		// Long.valueOf throws NumberFormatException when the stored identifier is not numeric or
		// is null; normalize wraps that in an ETLException and stops the whole pass. fetchOne
		// returns null when no source row matches; the row then gets a "not found" description, so
		// it leaves the pending set like the rows that matched.
		String descricao = sqlContext.newQuery().from(QTbPovoComunidadeTradicional.tbPovoComunidadeTradicional)
				.where(QTbPovoComunidadeTradicional.tbPovoComunidadeTradicional.coPovoComunidadeTradicional
						.eq(Long.valueOf(nuIdentificador)))
				.select(QTbPovoComunidadeTradicional.tbPovoComunidadeTradicional.noPovoComunidadeTradicional)
				.fetchOne();

		Record record = new Record(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad);
		record.set(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.coSeqDimPovoComunidadTrad, id);
		record.set(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.nuIdentificador, nuIdentificador);
		// Example: identifier "42" with no source row is stored as "Povo ou comunidade tradicional
		// não encontrado: 42".
		record.set(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.dsPovoComunidadeTradicional, descricao != null ? descricao : "Povo ou comunidade tradicional não encontrado: " + nuIdentificador);

		reportEtlContext.insertOrUpdate(record);
	}

	/**
	 * Builds a placeholder row with only the identifier, stored as its string form (7L becomes
	 * "7"). The description is left unset, so normalize later fills it in. Returns the key that
	 * insertOrUpdate gives back.
	 */
	private Long insertRecordTmp(ReportEtlContext reportEtlContext, Long nuIdentificador) throws ETLException {

		Record record = new Record(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad);
		record.set(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.nuIdentificador,
				String.valueOf(nuIdentificador));

		return reportEtlContext.insertOrUpdate(record);
	}

	@Override
	public Long lookupOrInsert(ReportEtlContext reportEtlContext, Long nuIdentificador)
			throws ETLException {

		// A null identifier yields null without any lookup or insert.
		if (nuIdentificador == null) {
			return null;
		}

		Long lookupId = this.lookup(reportEtlContext, nuIdentificador);
		if (lookupId != null) {
			return lookupId;
		}

		return insertRecordTmp(reportEtlContext, nuIdentificador);
	}

	/**
	 * Matches on String.valueOf of the identifier, the same conversion insertRecordTmp stores, so
	 * a lookup for 7L finds the row inserted for 7L. lookupOrInsert treats a null result as a
	 * miss.
	 */
	public Long lookup(ReportEtlContext reportEtlContext, Long nuIdentificador) throws ETLException {

		SettingsLookupProcess settings = new SettingsLookupProcess()
				.table(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad)
				.result(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.coSeqDimPovoComunidadTrad)
				.predicate(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.nuIdentificador.eq(String.valueOf(nuIdentificador)));

		return (Long) reportEtlContext.lookup(settings);
	}

	/**
	 * Maps the key, identifier and description columns onto the DTO fields id, nuIdentificador and
	 * descricao. The config tells the shared loadPage to apply IN filters to the identifier column
	 * and the text query to the description, with results sorted by description ascending.
	 */
	@Override
	public PageDTO<DimensaoPovoComunidadeTradicionalSearchDTO> loadPage(DimensaoPovoComunidadeTradicionalSearchDTOSeletor seletor,
			int pageIndex, int pageLength) {

		Select<DimensaoPovoComunidadeTradicionalSearchDTO> select = new Select<>(
				DimensaoPovoComunidadeTradicionalSearchDTO.class);
		select.as(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.coSeqDimPovoComunidadTrad,
				MDimensaoPovoComunidadeTradicionalSearchDTO.meta.id);
		select.as(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.nuIdentificador,
				MDimensaoPovoComunidadeTradicionalSearchDTO.meta.nuIdentificador);
		select.as(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.dsPovoComunidadeTradicional,
				MDimensaoPovoComunidadeTradicionalSearchDTO.meta.descricao);

		SettingLoadPage<DimensaoPovoComunidadeTradicionalSearchDTO> config = new SettingLoadPage<>();
		config.setSelection(select);
		config.setDimenssion(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad);
		config.setColumnFilterIn(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.nuIdentificador);
		config.setColumnFilterQuery(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.dsPovoComunidadeTradicional);
		config.setOrderedBy(QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad.dsPovoComunidadeTradicional.asc());

		return dimensaoServiceImpl.loadPage(seletor.getQuery(), pageIndex, pageLength, config);
	}
}
