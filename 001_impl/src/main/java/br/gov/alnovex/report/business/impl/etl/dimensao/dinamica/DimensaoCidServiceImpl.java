/*
 * Maintains the CID-10 dimension table used by the report ETL and serves paged searches over it.
 * lookupOrInsert returns the id for a code, or inserts a bare row holding only the code. normalize
 * fills in every row whose validity flag is null, using the CID-10 source table. resetDimensao
 * clears the flag on all rows except the not-informed one, so the next normalize revisits them.
 * Blank codes resolve to the row coded "-" with the fixed not-informed id, which is created on
 * demand.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCid10.tbCid10;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCid.tbDimCid;

import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCidService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoEstadoRegistroEnum;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoServiceImpl.SettingLoadPage;
import br.gov.alnovex.report.common.api.relatorios.DimensaoCidSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.alnovex.report.common.api.relatorios.MDimensaoSearchDto;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.querydsl.selection.Select;

import com.mysema.commons.lang.CloseableIterator;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.sql.SQLQuery;
import com.obdelix.seriet10.common.types.PageDTO;

import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DimensaoCidServiceImpl implements DimensaoCidService {

	@Inject
	SQLContext sqlContext;

	@Inject
	ReportEtlContextFactory reportEtlContextFactory;

	/**
	 * Paging is delegated to this shared dimension service, which receives a per-dimension
	 * configuration.
	 */
	@Inject
	DimensaoServiceImpl dimensaoServiceImpl;

	/**
	 * Runs in its own transaction, so the cleared flags are committed apart from the caller's
	 * transaction.
	 */
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public boolean resetDimensao() throws ETLException {
		
		sqlContext
			.update(tbDimCid)
			.setNull(tbDimCid.stRegistroValido)
			.where(tbDimCid.coSeqDimCid.ne(ETLConstants.ID_DIM_NAO_INFORMADO))
			.execute();
		
		return true;
	}

	/**
	 * Has no propagation setting of its own, so it joins the transaction from the class-level
	 * annotation. Returns false when no row is pending, and true after all pending rows are
	 * rewritten and the context flushed; failures are rethrown as ETLException. Only the
	 * not-informed row is ensured here, with no list of default codes.
	 */
	public boolean normalize() throws ETLException {
		ReportEtlContext reportEtlContext = this.reportEtlContextFactory.createWithCache();
		
		this.createEmptyRecord(reportEtlContext);
		
		SQLQuery<?> select = this.sqlContext.newQuery()
			.from(tbDimCid)
			.where(tbDimCid.stRegistroValido.isNull())
			.orderBy(tbDimCid.nuCid.asc());
		
		try (CloseableIterator<Tuple> iterator = select.select(tbDimCid.coSeqDimCid,tbDimCid.nuCid).iterate();) {
			
			if(!iterator.hasNext()) {
				return false;
			}
			
			while(iterator.hasNext()) {
				Tuple tuple = iterator.next();
				Long idCid = tuple.get(tbDimCid.coSeqDimCid);
				String nuCid = tuple.get(tbDimCid.nuCid);
				// The description is fetched per row from the CID-10 table by exact code; null
				// means the code is absent there.
				String descricao = this.sqlContext.newQuery()
						.from(tbCid10)
						.where(tbCid10.nuCid10.eq(nuCid))
						.select(tbCid10.noCid10)
						.fetchOne();
				Integer statusRegistro = DimensaoEstadoRegistroEnum.VALIDO;
				if(descricao == null) {
					statusRegistro = DimensaoEstadoRegistroEnum.INVALIDO;
				}
				Record record = new Record(tbDimCid);
				record.set(tbDimCid.coSeqDimCid, idCid);
				// No separator is added, so code "X99" without a description gets the name
				// "X99CID10 não encontrado" and the state INVALIDO.
				record.set(tbDimCid.noCid, descricao == null ? nuCid + "CID10 não encontrado" : descricao);
				record.set(tbDimCid.stRegistroValido, statusRegistro);
				// The code is kept as stored, and only the description is lowercased and stripped
				// of accents; "A00" with "Cólera" gives "A00 colera".
				record.set(tbDimCid.dsFiltro, nuCid + (descricao != null ? " " + StringUtils.stripAccents(descricao.toLowerCase()) : ""));
				
				reportEtlContext.insertOrUpdate(record);
				
			} 
		} catch (Exception ex) {
			throw new ETLException(ex.getMessage(), ex);
		}
		// Reached only when at least one row was pending.
		reportEtlContext.flush();
		return true;
	}

	/**
	 * The inserted row holds only the code and a null flag, so normalize will complete it later.
	 */
	private Long insertRecordTmp(ReportEtlContext reportEtlContext,String codigo) throws ETLException {
		Record record = new Record(tbDimCid);
		record.set(tbDimCid.nuCid, codigo);

		return reportEtlContext.insertOrUpdate(record);
	}
	
	@Override
	public Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigo) throws ETLException {

		Long idCid = lookup(reportEtlContext, codigo);
		
		if (idCid != null) {
			return idCid;
		}
		
		return this.insertRecordTmp(reportEtlContext, StringUtils.trim(codigo));
	}

	public Long lookup(ReportEtlContext reportEtlContext, String codigo) throws ETLException { 
        // Blank input resolves to the not-informed row. "-" itself is non-blank, so the lookup
        // inside createEmptyRecord does not recurse.
        codigo = StringUtils.trimToNull(codigo);
        if (codigo == null) {
            return createEmptyRecord(reportEtlContext);
        } else {
            // Matching uses SQL LIKE, so % or _ in the code act as wildcards.
            SettingsLookupProcess settings = new SettingsLookupProcess()
							.table(tbDimCid)
							.result(tbDimCid.coSeqDimCid)
							.collumnIdentifier(tbDimCid.nuCid)
							.predicate(tbDimCid.nuCid.like(codigo));
            
            return (Long) reportEtlContext.lookup(settings);
        }
    }
	
	/**
	 * Inserts the "-" row with the fixed not-informed id, the name "Não informado", the filter
	 * text "- nao informado" and flag 1, but only when lookup finds none; otherwise it returns the
	 * id found.
	 */
	private Long createEmptyRecord(ReportEtlContext reportEtlContext) throws ETLException {
		String codigo = "-";
		Long idCiap = lookup(reportEtlContext, codigo);

		if (idCiap == null) {
			Long id = ETLConstants.ID_DIM_NAO_INFORMADO;
			String value = "Não informado";
			Record record = new Record(tbDimCid);

			record.set(tbDimCid.coSeqDimCid, id);
			record.set(tbDimCid.noCid, value);
			record.set(tbDimCid.dsFiltro, codigo + " " + StringUtils.stripAccents(value.toLowerCase()));
			record.set(tbDimCid.nuCid, codigo);
			record.set(tbDimCid.stRegistroValido,1);
			reportEtlContext.insert(record);
			lookup(reportEtlContext, codigo);

			return id;
		}
		return idCiap;
	}

	@Override
	public PageDTO<DimensaoSearchDto> loadPage(DimensaoCidSearchDTOSeletor seletor, int pageIndex, int pageLength) {

		Select<DimensaoSearchDto> select = new Select<>(DimensaoSearchDto.class);
		select.as(tbDimCid.coSeqDimCid, MDimensaoSearchDto.meta.id);
		select.as(tbDimCid.noCid, MDimensaoSearchDto.meta.descricao);
		select.as(tbDimCid.nuCid, MDimensaoSearchDto.meta.nuIdentificador);
		
		SettingLoadPage<DimensaoSearchDto> config = new SettingLoadPage<>();
		config.setSelection(select);
		config.setDimenssion(tbDimCid);
		// The include list is copied into a new list, or passed as null when the selector has
		// none. It is matched against the code column, while the query string is matched against
		// the search-text column.
		config.setListIn(seletor.getFiltersIn() != null ? new ArrayList<Object>(seletor.getFiltersIn()) : null);
		config.setColumnFilterIn(tbDimCid.nuCid);
		config.setColumnFilterQuery(tbDimCid.dsFiltro);
		// the "not informed" record ("-") is sorted last
		config.setOrderedBy(new CaseBuilder().when(tbDimCid.nuCid.eq("-")).then("ZZZ").otherwise(tbDimCid.nuCid).asc());

		return this.dimensaoServiceImpl.loadPage(seletor.getQuery(), pageIndex, pageLength, config );
	}
}
