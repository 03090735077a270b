/*
 * Maintains the CIAP dimension table used by the report ETL and serves paged searches over it.
 * Codes reach the table through lookupOrInsert, which returns an existing row id or inserts a bare
 * row holding only the code. normalize later fills in each row whose validity flag is null,
 * reading its description from the CIAP source table. resetDimensao clears that flag on every row
 * except the not-informed one, so calling it before normalize makes normalize revisit the whole
 * table. Blank codes resolve to the row coded "-" with the fixed not-informed id, which is created
 * on demand.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCiap.tbCiap;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCiap.tbDimCiap;

import br.gov.braretro.persistence.utils.QueryUtils;
import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCiapService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoEstadoRegistroEnum;
import br.gov.alnovex.report.common.api.relatorios.DimensaoCiapSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.alnovex.report.common.api.relatorios.MDimensaoSearchDto;
import br.gov.bradebex.esus.cds.common.api.enums.common.CiapDbEnum;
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
public class DimensaoCiapServiceImpl implements DimensaoCiapService {

	@Inject
	SQLContext sqlContext;

	@Inject
	ReportEtlContextFactory reportEtlContextFactory;

	/**
	 * Runs in its own transaction, so the cleared flags are committed apart from any caller's
	 * transaction.
	 */
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public boolean resetDimensao() throws ETLException {
		
		sqlContext
			.update(tbDimCiap)
			.where(tbDimCiap.coSeqDimCiap.ne(ETLConstants.ID_DIM_NAO_INFORMADO))
			.setNull(tbDimCiap.stRegistroValido)
			.execute();
		
		return true;
	}

	/**
	 * Returns false when no row is pending, and true after every pending row has been rewritten
	 * and the context flushed. Any failure inside the loop is rethrown as an ETLException wrapping
	 * the cause.
	 */
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public boolean normalize() throws ETLException {
		ReportEtlContext reportEtlContext = this.reportEtlContextFactory.createWithCache();
		// Ensures the not-informed row, and a row for each CiapDbEnum code, before the pending
		// rows are read.
		this.createEmptyRecord(reportEtlContext);
		this.loadCiapsDefault(reportEtlContext);
		
		SQLQuery<?> query = this.sqlContext.newQuery()
			.from(tbDimCiap)
			.where(tbDimCiap.stRegistroValido.isNull())
			.orderBy(tbDimCiap.nuCiap.asc());
		
		// Only the id and code are read here; the description is fetched per row by a separate
		// query on the CIAP source table, and a missing source entry yields a null description.
		try (CloseableIterator<Tuple> iterator = query.select(tbDimCiap.coSeqDimCiap,tbDimCiap.nuCiap).iterate();) {
			
			if(!iterator.hasNext()) {
				return false;
			}
			
			while(iterator.hasNext()) {
				Tuple tuple = iterator.next();
				Long idCbo = tuple.get(tbDimCiap.coSeqDimCiap);
				String nuCiap = tuple.get(tbDimCiap.nuCiap);
				String descricao = this.sqlContext.newQuery()
						.from(tbCiap)
						.where(tbCiap.coCiap.eq(nuCiap))
						.select(tbCiap.dsCiap)
						.fetchOne();
				Integer statusRegistro = DimensaoEstadoRegistroEnum.VALIDO;
				// A code with no source description is marked INVALIDO and named after its code,
				// so code "X" becomes "X - CIAP não encontrado".
				if(descricao == null) {
					statusRegistro = DimensaoEstadoRegistroEnum.INVALIDO;
				}
				
				Record record = new Record(tbDimCiap);
				record.set(tbDimCiap.coSeqDimCiap, idCbo);
				record.set(tbDimCiap.nuCiap, nuCiap);
				record.set(tbDimCiap.noCiap, descricao == null ? nuCiap + " - CIAP não encontrado" : descricao);
				record.set(tbDimCiap.stRegistroValido, statusRegistro);
				// The search text is the code and then the description, each lowercased, stripped
				// of accents and preceded by a space; code "A01" with description "Dor
				// generalizada" gives " a01 dor generalizada".
				record.set(tbDimCiap.dsFiltro, (nuCiap != null ? " " + StringUtils.stripAccents(nuCiap.toLowerCase()) : ""  )   + (descricao != null ? " " + StringUtils.stripAccents(descricao.toLowerCase()) : "" ));
				
				reportEtlContext.insertOrUpdate(record);
				
			} 
		} catch (Exception ex) {
			throw new ETLException(ex.getMessage(), ex);
		}
		// Reached only when at least one pending row was processed, because the early return above
		// skips it.
		reportEtlContext.flush();
		return true;
	}

	private void loadCiapsDefault(ReportEtlContext reportEtlContext) throws ETLException {
		
		// Registers every code listed in CiapDbEnum, inserting a bare pending row for each code
		// not yet in the table.
		for (CiapDbEnum codigoCiap : CiapDbEnum.values()) {
			this.lookupOrInsert(reportEtlContext, codigoCiap.getCodigo());
		}
		
	}

	/**
	 * Inserts a row holding only the code; its validity flag stays null, which marks it for the
	 * next normalize to fill in.
	 */
	private Long insertRecordTmp(ReportEtlContext reportEtlContext,String codigo) throws ETLException {
		Record record = new Record(tbDimCiap);
		record.set(tbDimCiap.nuCiap, codigo);

		return reportEtlContext.insertOrUpdate(record);
	}
	
	/**
	 * Returns the id of the row coded "-". When lookup finds none, it inserts that row with
	 * ETLConstants.ID_DIM_NAO_INFORMADO, the name "Não informado", the filter text "- nao
	 * informado" and flag 1. Passing "-" to lookup is non-blank input, so lookup does not recurse
	 * back here.
	 */
	private Long createEmptyRecord(ReportEtlContext reportEtlContext) throws ETLException {
		String codigo = "-";
		Long idCiap = lookup(reportEtlContext, codigo);

		if (idCiap == null) {
			Long id = ETLConstants.ID_DIM_NAO_INFORMADO;
			String value = "Não informado";
			Record record = new Record(tbDimCiap);

			record.set(tbDimCiap.coSeqDimCiap, id);
			record.set(tbDimCiap.noCiap, value);
			record.set(tbDimCiap.nuCiap, codigo);
			record.set(tbDimCiap.dsFiltro, codigo + " " + StringUtils.stripAccents(value.toLowerCase()));
			record.set(tbDimCiap.stRegistroValido,1);
			reportEtlContext.insert(record);
			lookup(reportEtlContext, codigo);

			return id;

		}
		return idCiap;
	}
	
	@Override
	public Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException {

		Long idCbo = lookup(reportEtlContext, codigo);
		
		if (idCbo != null) {
			return idCbo;
		}
		
		return this.insertRecordTmp(reportEtlContext, StringUtils.trim(codigo));
	}

	public Long lookup(ReportEtlContext reportEtlContext, String codigo) throws ETLException { 
        // A null or whitespace-only code resolves to the not-informed row, which is created if
        // needed.
        codigo = StringUtils.trimToNull(codigo);
        if (codigo == null) {
            return createEmptyRecord(reportEtlContext);
        } else {
            // The code is matched with SQL LIKE, so any % or _ in it act as wildcards.
            SettingsLookupProcess settings = new SettingsLookupProcess()
							.table(tbDimCiap)
							.result(tbDimCiap.coSeqDimCiap)
							.collumnIdentifier(tbDimCiap.nuCiap)
							.predicate(tbDimCiap.nuCiap.like(codigo));
            
            return (Long) reportEtlContext.lookup(settings);
        }
    }

	@Override
	public PageDTO<DimensaoSearchDto> loadPage(final DimensaoCiapSearchDTOSeletor seletor, int pageIndex, int pageLength) {
		SqlQueryCommandExecutor queryCommandHandler = new SqlQueryCommandExecutor(sqlContext);
		return queryCommandHandler.executeQueryPaging(new SimpleSqlDslQueryCommand<String, DimensaoSearchDto>() {
			
			public Select<DimensaoSearchDto> select() {
				Select<DimensaoSearchDto> select = this.select(DimensaoSearchDto.class);
				// Maps the id, name and code onto the DTO's id, descricao and nuIdentificador.
				select.as(tbDimCiap.coSeqDimCiap, MDimensaoSearchDto.meta.id);
				select.as(tbDimCiap.noCiap, MDimensaoSearchDto.meta.descricao);
				select.as(tbDimCiap.nuCiap, MDimensaoSearchDto.meta.nuIdentificador);
				return select;
			}
			
			public void query(SQLQuery<DimensaoSearchDto> sqlQuery) {
				sqlQuery.from(tbDimCiap);
				
	             if (StringUtils.isNotBlank(filter)) {
	                 sqlQuery.where(tbDimCiap.dsFiltro.like(QueryUtils.likeRemoveDiacritics(filter)));
	             }
	             
	             Collection<String> filters = seletor.getFiltersIn();
	             if(filters != null && !filters.isEmpty()) {
	            	sqlQuery.where(tbDimCiap.nuCiap.in(filters));
	             }
	             
	             Collection<String> filters1 = seletor.getFiltersNotIn();
	             if(filters1 != null && !filters1.isEmpty()) {
	            	 sqlQuery.where(tbDimCiap.nuCiap.notIn(filters1));
	             }
	             // the "not informed" record ("-") is sorted last
	             sqlQuery.orderBy(new CaseBuilder().when(tbDimCiap.nuCiap.eq("-")).then("ZZZ").otherwise(tbDimCiap.nuCiap).asc());
			}
		},new PageSpec(pageIndex, pageLength, null), seletor.getQuery());
	}
}
