/*
 * Keeps the specialty dimension table in step with the tbEspecialidadeSisreg catalogue during
 * report ETL. lookupOrInsert returns the surrogate id of the row matching a code, or inserts a row
 * that holds only the code. resetDimensao clears the validity flag on every row except the
 * reserved one. normalize then revisits each row whose flag is null, writes its catalogue
 * description and marks it valid or invalid. The reserved row has code "-", is created on demand
 * by createEmptyRecord and is what blank codes resolve to, while loadPage serves paged
 * id/description listings of the table.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import static br.gov.alnovex.report.business.api.etl.ETLConstants.ID_DIM_NAO_INFORMADO;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEspecialidade.tbDimEspecialidade;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEspecialidadeSisreg.tbEspecialidadeSisreg;

import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEspecialidadeService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoEstadoRegistroEnum;
import br.gov.alnovex.report.common.api.relatorios.DimensaoCiapSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.alnovex.report.common.api.relatorios.MDimensaoSearchDto;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEspecialidade;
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

@Service
@Transactional
public class DimensaoEspecialidadeServiceImpl implements DimensaoEspecialidadeService {

	@Inject
	 SQLContext sqlContext;

	 @Inject
	 ReportEtlContextFactory reportEtlContextFactory;
	 
	 /**
	  * Excluding the reserved row keeps its flag set, so the next normalize run does not select
	  * it; the method always returns true.
	  */
	 @Transactional(propagation = Propagation.REQUIRES_NEW)
	 public boolean resetDimensao() throws ETLException {
		 sqlContext.update(tbDimEspecialidade)
			 	.where(tbDimEspecialidade.coSeqDimEspecialidade.ne(ID_DIM_NAO_INFORMADO))
			 	.setNull(tbDimEspecialidade.stRegistroValido).execute();
		 return true;
	 }
	 
	 @Transactional(propagation = Propagation.REQUIRES_NEW)
	 public boolean normalize() throws ETLException {
		 // Rows written during the run go through this context, and flush is called only after the
		 // whole loop has finished.
		 ReportEtlContext reportEtlContext = reportEtlContextFactory.createWithCache();
		 // Runs before the query so the reserved "-" row exists before any row is processed.
		 createEmptyRecord(reportEtlContext);
		 SQLQuery<?> originalQuery = sqlContext.newQuery()
			 	.from(tbDimEspecialidade)
			 	.where(tbDimEspecialidade.stRegistroValido.isNull())
			 	.orderBy(tbDimEspecialidade.coEspecialidade.asc());
		 try (CloseableIterator<Tuple> iterator = originalQuery.select(
				 tbDimEspecialidade.coSeqDimEspecialidade, tbDimEspecialidade.dsEspecialidade, tbDimEspecialidade.coEspecialidade
				).iterate()) {
			 // When no row has a null flag, the method returns false before flush, which tells the
			 // caller there was nothing to normalize.
			 if (!iterator.hasNext()) {
				 return false;
			 }
			 while (iterator.hasNext()) {
				 Tuple tuple = iterator.next();
				 this.extractTuple(tuple, reportEtlContext);
			 }
		 } catch (Exception ex) {
			 throw new ETLException(ex.getMessage(), ex);
		 }
		 reportEtlContext.flush();
		 return true;
	 }
	 
	 /**
	  * Rebuilds one dimension row under its existing surrogate id from the catalogue entry with
	  * the same numeric code, and writes the row back through the context.
	  */
	 private void extractTuple(Tuple tuple, ReportEtlContext reportEtlContext) throws ETLException {
		 Long idEspecialidade = tuple.get(tbDimEspecialidade.coSeqDimEspecialidade);
		 String coEspecialidade = tuple.get(tbDimEspecialidade.coEspecialidade);
		 // The reserved row is left as createEmptyRecord wrote it; its code is not numeric and
		 // would fail Long.valueOf below.
		 if ("-".equals(coEspecialidade)) {
			 return;
		 }
		 
		 // The stored code has to parse as a long, so a stored "007" matches catalogue code 7;
		 // fetchOne yields null when there is no match.
		 Tuple tupleEspecialidade = sqlContext.newQuery().from(tbEspecialidadeSisreg)
				 .where(tbEspecialidadeSisreg.coEspecialidadeSisreg.eq(Long.valueOf(coEspecialidade)))
				 .select(tbEspecialidadeSisreg.dsEspecialidadeSisreg, tbEspecialidadeSisreg.coEspecialidadeSisreg).fetchOne();
		 String descricao = tupleEspecialidade != null ? tupleEspecialidade.get(tbEspecialidadeSisreg.dsEspecialidadeSisreg) : null;
		 Long coEspecialidadeSisreg = tupleEspecialidade != null ? tupleEspecialidade.get(tbEspecialidadeSisreg.coEspecialidadeSisreg) : null;
		 Integer statusRegistro = DimensaoEstadoRegistroEnum.VALIDO;
		 if (descricao == null){
			 statusRegistro = DimensaoEstadoRegistroEnum.INVALIDO;
			 descricao = "Especialidade não encontrado";
		 }
		 Record record = new Record(tbDimEspecialidade);
		 record.set(tbDimEspecialidade.coSeqDimEspecialidade, idEspecialidade);
		 // On a catalogue match the code is rewritten in its numeric form, e.g. "007" becomes "7";
		 // otherwise the original text is kept.
		 record.set(tbDimEspecialidade.coEspecialidade, coEspecialidadeSisreg != null ? coEspecialidadeSisreg.toString() : coEspecialidade);
		 record.set(tbDimEspecialidade.dsEspecialidade, descricao);
		 // The filter column gets the lowercased description, including the not-found text.
		 record.set(tbDimEspecialidade.dsEspecialidadeFiltro, descricao.toLowerCase());
		 record.set(tbDimEspecialidade.stRegistroValido, statusRegistro);
		 reportEtlContext.insertOrUpdate(record);
	 }

	 /**
	  * Only the code is set, so the description and validity flag stay unset until normalize fills
	  * them in; the returned id is whatever insertOrUpdate yields.
	  */
	 private Long insertRecordTmp(ReportEtlContext reportEtlContext, String coEspecialidade) throws ETLException {
		 Record record = new Record(tbDimEspecialidade);
		 record.set(tbDimEspecialidade.coEspecialidade, coEspecialidade);
		 return reportEtlContext.insertOrUpdate(record);
	 }
	 
	 /**
	  * Returns the id of the "-" row, inserting it under ID_DIM_NAO_INFORMADO with description
	  * "Não informado" and validity 1 when the lookup finds none. Passing "-" to lookup does not
	  * loop back here, because "-" survives trimToNull.
	  */
	 private Long createEmptyRecord(ReportEtlContext reportEtlContext) throws ETLException {
		 String especialidade = "-";
		 Long resultLookup = this.lookup(reportEtlContext, especialidade);
		 
		 if (resultLookup == null) {
			 Long id = ETLConstants.ID_DIM_NAO_INFORMADO;
			 String descricao = "Não informado";
			 Record record = new Record(tbDimEspecialidade);
			 record.set(tbDimEspecialidade.coSeqDimEspecialidade, id);
			 record.set(tbDimEspecialidade.dsEspecialidade, descricao);
			 record.set(tbDimEspecialidade.coEspecialidade, especialidade);
			 record.set(tbDimEspecialidade.stRegistroValido, 1);
			 
			 reportEtlContext.insert(record);
			 
			 lookup(reportEtlContext, especialidade);
			 
			 return id;
		 }
		 
		 return resultLookup;
	 }

	 @Override
	 public Long lookupOrInsert(ReportEtlContext reportEtlContext, String coEspecialidade) throws ETLException {
		 Long idTmp = this.lookup(reportEtlContext, coEspecialidade);
		 if (idTmp != null) {
			 return idTmp;
		 }

		 return insertRecordTmp(reportEtlContext, StringUtils.trim(coEspecialidade));
	 }
	 
	 /**
	  * Trimming makes " 12 " and "12" resolve to the same row. A null, empty or whitespace-only
	  * code resolves to the reserved row. The match is on exact text, so "012" and "12" are
	  * separate rows until normalize rewrites the code.
	  */
	 public Long lookup(ReportEtlContext reportEtlContext, String coEspecialidade) throws ETLException {
		 coEspecialidade = StringUtils.trimToNull(coEspecialidade);
		 if (coEspecialidade == null) {
			 return createEmptyRecord(reportEtlContext);
		 }
		 SettingsLookupProcess settings = new SettingsLookupProcess()
			.table(tbDimEspecialidade)
			.result(tbDimEspecialidade.coSeqDimEspecialidade)
			.collumnIdentifier(tbDimEspecialidade.coEspecialidade)
			.predicate(tbDimEspecialidade.coEspecialidade.eq(coEspecialidade));
		 return (Long) reportEtlContext.lookup(settings);
	 }

	 public PageDTO<DimensaoSearchDto> loadPage(final DimensaoCiapSearchDTOSeletor seletor, int pageIndex, int pageLength) {
		 
		 // The executor builds the query from this command's select() and query(), then applies
		 // the page spec and the selector's query string.
		 return new SqlQueryCommandExecutor(sqlContext).executeQueryPaging(new SimpleSqlDslQueryCommand<String, DimensaoSearchDto>() {
			 	QTbDimEspecialidade dimEspecialidade = tbDimEspecialidade;

				public Select<DimensaoSearchDto> select() {
					var select = select(DimensaoSearchDto.class);
				 	select.as(dimEspecialidade.coSeqDimEspecialidade, MDimensaoSearchDto.meta.id);
				 	select.as(dimEspecialidade.dsEspecialidade, MDimensaoSearchDto.meta.descricao);
					return select;
				}

				public void query(SQLQuery<DimensaoSearchDto> query) {
					query.from(dimEspecialidade);
					Collection<String> filters = seletor.getFiltersIn();
					// A null or empty filter collection leaves the listing unfiltered.
					if (filters != null && !filters.isEmpty()) {
						query.where(dimEspecialidade.dsEspecialidade.in(filters));
					}
					// A row whose description is "-" sorts as "ZZZ", which puts it after most
					// descriptions in ascending order.
					query.orderBy(new CaseBuilder().when(dimEspecialidade.dsEspecialidade.eq("-")).then("ZZZ").otherwise(dimEspecialidade.dsEspecialidade).asc());
				}
			}, new PageSpec(pageIndex, pageLength, null), seletor.getQuery());
	}
}
