/*
 * Keeps the pharmaceutical-form dimension table in step with the tbFormaFarmaceutica catalogue
 * during report ETL. lookupOrInsert finds a row by code or inserts one that holds only the code,
 * and resetDimensao nulls the validity flag on every row except the reserved one. normalize then
 * revisits each row with a null flag, attaches the catalogue name and marks the row valid or
 * invalid. The reserved row has code "-" and stands for a missing code. Codes are matched exactly
 * as given, without trimming, and loadPage lists codes rather than names.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import static br.gov.alnovex.report.business.api.etl.ETLConstants.ID_DIM_NAO_INFORMADO;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimFormaFarmaceutica.tbDimFormaFarmaceutica;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFormaFarmaceutica.tbFormaFarmaceutica;

import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoFormaFarmaceuticaService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoEstadoRegistroEnum;
import br.gov.alnovex.report.common.api.relatorios.DimensaoCiapSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.alnovex.report.common.api.relatorios.MDimensaoSearchDto;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.sql.query.executor.SimpleSqlDslQueryCommand;
import br.gov.bradebex.esus.sql.query.executor.SqlQueryCommandExecutor;
import br.ufsc.bridge.querydsl.domain.PageSpec;
import br.ufsc.bridge.querydsl.selection.Select;

import com.mysema.commons.lang.CloseableIterator;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.sql.SQLQuery;
import com.obdelix.seriet10.common.types.PageDTO;

import java.util.Collection;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Public methods join the caller's transaction, except resetDimensao and normalize, which run in a
 * new transaction of their own.
 */
@Service
@Transactional
public class DimensaoFormaFarmaceuticaServiceImpl implements DimensaoFormaFarmaceuticaService {

	@Inject
	SQLContext sqlContext;

	@Inject
	ReportEtlContextFactory reportEtlContextFactory;

	/**
	 * Rows other than the reserved one get a null flag, so the next normalize run picks them up;
	 * the method always returns true.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean resetDimensao() throws ETLException {
		sqlContext.update(tbDimFormaFarmaceutica)
			.where(tbDimFormaFarmaceutica.coSeqDimFormaFarmaceutica.ne(ID_DIM_NAO_INFORMADO))
			.setNull(tbDimFormaFarmaceutica.stRegistroValido).execute();
		return true;
	}

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean normalize() throws ETLException {
		ReportEtlContext reportEtlContext = reportEtlContextFactory.createWithCache();
		// Ensures the "-" row exists before the loop starts.
		createEmptyRecord(reportEtlContext);
		SQLQuery<?> originalQuery = sqlContext.newQuery()
				.from(tbDimFormaFarmaceutica)
				.where(tbDimFormaFarmaceutica.stRegistroValido.isNull())
				.orderBy(tbDimFormaFarmaceutica.noFormaFarmaceutica.asc());
		try (CloseableIterator<Tuple> iterator = originalQuery.select(
				tbDimFormaFarmaceutica.coSeqDimFormaFarmaceutica, tbDimFormaFarmaceutica.coFormaFarmaceutica
				).iterate()) {
			// Returns false without flushing when no row has a null flag.
			if (!iterator.hasNext()) {
				return false;
			}
			while (iterator.hasNext()) {
				Tuple tuple = iterator.next();
				this.extractFormaFarmaceutica(reportEtlContext, tuple);
			}
		} catch (Exception ex) {
			throw new ETLException(ex.getMessage(), ex);
		}
		reportEtlContext.flush();
		return true;
	}

	/**
	 * Rebuilds one dimension row under its existing id, using the name found for its numeric code.
	 */
	private void extractFormaFarmaceutica(ReportEtlContext reportEtlContext, Tuple tuple) throws ETLException {
		Long id = tuple.get(tbDimFormaFarmaceutica.coSeqDimFormaFarmaceutica);
		String coFormaFarmaceutica = tuple.get(tbDimFormaFarmaceutica.coFormaFarmaceutica);
		// Skips the reserved row, whose code would not parse as a long.
		if ("-".equals(coFormaFarmaceutica)) {
			return;
		}
		// fetchOne yields null when no catalogue row has the code.
		String descricao = sqlContext.newQuery().from(tbFormaFarmaceutica)
				.where(tbFormaFarmaceutica.coFormaFarmaceutica.eq(Long.valueOf(coFormaFarmaceutica)))
				.select(tbFormaFarmaceutica.noFormaFarmaceutica)
				.fetchOne();

		// The default status is valid; it becomes invalid only when the name is null or empty.
		Integer statusRegistro = DimensaoEstadoRegistroEnum.VALIDO;
		Record record = new Record(tbDimFormaFarmaceutica);
		record.set(tbDimFormaFarmaceutica.coSeqDimFormaFarmaceutica, id);
		// An unknown code keeps its code and is marked invalid, so later lookups of it find this
		// row.
		if (StringUtils.isEmpty(descricao)) {
			descricao = "forma farmaceútica não encontrada";
			statusRegistro = DimensaoEstadoRegistroEnum.INVALIDO;
			record.set(tbDimFormaFarmaceutica.coFormaFarmaceutica, coFormaFarmaceutica);
		} else {
			record.set(tbDimFormaFarmaceutica.coFormaFarmaceutica, coFormaFarmaceutica);
		}
		record.set(tbDimFormaFarmaceutica.noFormaFarmaceutica, descricao);
		// The filter column gets the lowercased name or not-found text.
		record.set(tbDimFormaFarmaceutica.noFormaFarmaceuticaFiltro, descricao.toLowerCase());
		record.set(tbDimFormaFarmaceutica.stRegistroValido, statusRegistro);
		reportEtlContext.insertOrUpdate(record);
	}

	/**
	 * Stores the code untrimmed and leaves the name and flag unset for normalize to fill in.
	 */
	private Long insertRecordTmp(ReportEtlContext reportEtlContext, String coFormaFarmaceutica) throws ETLException {
		Record record = new Record(tbDimFormaFarmaceutica);
		record.set(tbDimFormaFarmaceutica.coFormaFarmaceutica, coFormaFarmaceutica);
		return reportEtlContext.insertOrUpdate(record);
	}

	/**
	 * Looks up "-", and if no row has it, inserts the reserved row with ID_DIM_NAO_INFORMADO, "Não
	 * informado" and validity 1. The lookup of "-" does not loop back here, because only null
	 * does.
	 */
	private Long createEmptyRecord(ReportEtlContext reportEtlContext) throws ETLException {
		String catmat = "-";
		Long resultLookup = this.lookup(reportEtlContext, catmat);

		if (resultLookup == null) {
			Long id = ETLConstants.ID_DIM_NAO_INFORMADO;
			String objeto = "Não informado";
			Record record = new Record(tbDimFormaFarmaceutica);
			record.set(tbDimFormaFarmaceutica.coSeqDimFormaFarmaceutica, id);
			record.set(tbDimFormaFarmaceutica.coFormaFarmaceutica, catmat);
			record.set(tbDimFormaFarmaceutica.noFormaFarmaceutica, objeto);
			record.set(tbDimFormaFarmaceutica.stRegistroValido, 1);

			reportEtlContext.insert(record);

			lookup(reportEtlContext, catmat);

			return id;
		}

		return resultLookup;
	}

	@Override
	public Long lookupOrInsert(ReportEtlContext reportEtlContext, String coFormaFarmaceutica) throws ETLException {
		Long idTmp = this.lookup(reportEtlContext, coFormaFarmaceutica);
		if (idTmp != null) {
			return idTmp;
		}

		return insertRecordTmp(reportEtlContext, coFormaFarmaceutica);
	}

	/**
	 * Only null is sent to the reserved row; an empty or blank string is matched literally against
	 * the code column.
	 */
	public Long lookup(ReportEtlContext reportEtlContext, String coFormaFarmaceutica) throws ETLException {
		if (coFormaFarmaceutica == null) {
			return createEmptyRecord(reportEtlContext);
		}

		SettingsLookupProcess settings = new SettingsLookupProcess()
				.table(tbDimFormaFarmaceutica)
				.result(tbDimFormaFarmaceutica.coSeqDimFormaFarmaceutica)
				.predicate(tbDimFormaFarmaceutica.coFormaFarmaceutica.eq(coFormaFarmaceutica));
		return (Long) reportEtlContext.lookup(settings);
	}

	public PageDTO<DimensaoSearchDto> loadPage(final DimensaoCiapSearchDTOSeletor seletor, int pageIndex, int pageLength) {

		// The executor takes select() and query() from this command and applies the paging and the
		// selector's query string.
		return new SqlQueryCommandExecutor(sqlContext).executeQueryPaging(
				new SimpleSqlDslQueryCommand<String, DimensaoSearchDto>() {
					public Select<DimensaoSearchDto> select() {
						var select = select(DimensaoSearchDto.class);
						select.as(tbDimFormaFarmaceutica.coSeqDimFormaFarmaceutica, MDimensaoSearchDto.meta.id);
						// The code, not the name, fills the descricao field, and the filters below
						// match codes as well.
						select.as(tbDimFormaFarmaceutica.coFormaFarmaceutica, MDimensaoSearchDto.meta.descricao);
						return select;
					}

					public void query(SQLQuery<DimensaoSearchDto> query) {
						query.from(tbDimFormaFarmaceutica);
						Collection<String> filters = seletor.getFiltersIn();
						if (filters != null && !filters.isEmpty()) {
							query.where(tbDimFormaFarmaceutica.coFormaFarmaceutica.in(filters));
						}
						// Codes compare as strings, so "10", "9" and "-" come out as "10", "9" and
						// then the reserved row sorted as "ZZZ".
						query.orderBy(new CaseBuilder().when(tbDimFormaFarmaceutica.coFormaFarmaceutica.eq("-")).then("ZZZ").otherwise(tbDimFormaFarmaceutica.coFormaFarmaceutica).asc());
					}
				}, new PageSpec(pageIndex, pageLength, null), seletor.getQuery());
	}
}
