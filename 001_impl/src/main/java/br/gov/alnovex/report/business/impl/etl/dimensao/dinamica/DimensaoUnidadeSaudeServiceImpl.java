/*
 * Maintains a health-unit dimension table keyed by CNES code and serves it to report searches.
 * Lookups resolve a code to a dimension id through a ReportEtlContext and insert a bare row when
 * the code is new. normalize later fills those rows in batches from the health-unit source table.
 * A null stRegistroValido marks a row as pending: resetDimensao sets it and normalize clears it,
 * and a false result from normalize means no row was pending. Blank codes always resolve to the
 * "-" placeholder row with id ID_DIM_NAO_INFORMADO.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import static br.gov.alnovex.report.common.api.relatorios.MDimensaoUnidadeSaudeSearchDTO.meta;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimAgrupadorFiltro.tbDimAgrupadorFiltro;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimMunicipio.tbDimMunicipio;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimUnidadeSaude.tbDimUnidadeSaude;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbUnidadeSaude.tbUnidadeSaude;

import br.gov.braretro.persistence.utils.QueryUtils;
import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoEstadoRegistroEnum;
import br.gov.alnovex.report.business.impl.sql.EmptyTuple;
import br.gov.alnovex.report.common.api.relatorios.DimensaoUnidadeSaudeSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoUnidadeSaudeSearchDTOSeletor;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.sql.query.executor.SimpleSqlDslQueryCommand;
import br.gov.bradebex.esus.sql.query.executor.SqlQueryCommandExecutor;
import br.ufsc.bridge.querydsl.domain.PageSpec;
import br.ufsc.bridge.querydsl.selection.Select;

import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLQuery;
import com.obdelix.seriet10.common.types.PageDTO;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DimensaoUnidadeSaudeServiceImpl implements DimensaoUnidadeSaudeService {

	@Inject
	SQLContext sqlContext;

	@Inject
	ReportEtlContextFactory reportEtlContextFactory;
	
	
	/**
	 * Runs in its own transaction. Clearing the flag puts every row back in the queue for
	 * normalize, except the placeholder row, which keeps its valid status.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean resetDimensao() throws ETLException {
		sqlContext.update(tbDimUnidadeSaude)
				.setNull(tbDimUnidadeSaude.stRegistroValido)
				.where(tbDimUnidadeSaude.coSeqDimUnidadeSaude.ne(ETLConstants.ID_DIM_NAO_INFORMADO))
				.execute();
		return true;
	}
	
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean normalize() throws ETLException {

		// Writes go into this cached context and reach the database only at the flush at the end
		// of the method.
		ReportEtlContext reportEtlContext = reportEtlContextFactory.createWithCache();
		
		// Makes sure the placeholder row exists before any batch is processed.
		createEmptyRecord(reportEtlContext);
		
		// Takes at most 100 pending rows per call, ordered by CNES. If each processed row gets a
		// non-null status, 250 pending rows need three calls that return true, then one call that
		// returns false.
		SQLQuery<?> select = sqlContext.newQuery()
                .from(tbDimUnidadeSaude)
                .where(tbDimUnidadeSaude.stRegistroValido.isNull())
                .orderBy(tbDimUnidadeSaude.nuCnes.asc())
                .limit(100);
		
		List<Tuple> list = select
                .select(tbDimUnidadeSaude.coSeqDimUnidadeSaude, tbDimUnidadeSaude.nuCnes)
                .fetch();	
		
		if(list.isEmpty()){
			return false;
		}
		
		for (Tuple tuple : list) {
			
			Long idUnidadeSaude = tuple.get(tbDimUnidadeSaude.coSeqDimUnidadeSaude);
			String nuCnes = tuple.get(tbDimUnidadeSaude.nuCnes);
			
			String noFantasia = null;
			// The CNES is matched with LIKE, and only the first matching source row is used.
			Tuple result = sqlContext.newQuery()
                    .from(tbUnidadeSaude)
                    .where(tbUnidadeSaude.nuCnes.like(nuCnes))
                    .select(tbUnidadeSaude.noUnidadeSaude, tbUnidadeSaude.noBairro)
                    .fetchFirst();
			Integer statusRegistro = DimensaoEstadoRegistroEnum.VALIDO;
			// With no source unit, an EmptyTuple lets the noBairro read below run the same way in
			// both branches. The row gets the INVALIDO status and a fixed name.
			if(result == null){
				// nao foi encontrado a unidade de saude no sistema
				result = new EmptyTuple();
				statusRegistro = DimensaoEstadoRegistroEnum.INVALIDO;
				noFantasia = "CNES NÃO ENCONTRADO";
			} else {
				noFantasia = result.get(tbUnidadeSaude.noUnidadeSaude);
			}
			
			String noBairro = result.get(tbUnidadeSaude.noBairro);
			
			// The record carries the existing id, so insertOrUpdate targets the pending row.
			Record record = new Record(tbDimUnidadeSaude);
			record.set(tbDimUnidadeSaude.coSeqDimUnidadeSaude, idUnidadeSaude);
			
			record.set(tbDimUnidadeSaude.nuCnes, nuCnes);
			record.set(tbDimUnidadeSaude.noUnidadeSaude, noFantasia);
			record.set(tbDimUnidadeSaude.noBairro, noBairro);
			record.set(tbDimUnidadeSaude.stRegistroValido, statusRegistro);
			
			// Builds the search text matched by loadPage. For CNES "123" and name "São José" it
			// gives "123 sao jose". A null name leaves only the code.
			record.set(tbDimUnidadeSaude.dsFiltro, nuCnes + (noFantasia != null ? " " + StringUtils.stripAccents(noFantasia.toLowerCase()) : ""));
			
			reportEtlContext.insertOrUpdate(record);
			
		}
		
		// Writes all changes buffered for this batch.
		reportEtlContext.flush();
		
		return true;
	}
	
	/**
	 * Sets only the CNES and leaves the name, district and status for normalize to fill. Returns
	 * the id that insertOrUpdate reports.
	 */
	private Long insertRecordTmp(ReportEtlContext reportEtlContext, String codigo) throws ETLException {
		Record record = new Record(tbDimUnidadeSaude);
		record.set(tbDimUnidadeSaude.nuCnes, codigo);
		
		return reportEtlContext.insertOrUpdate(record);
	}
	
	@Override
	public Long lookupOrInsert(ReportEtlContext reportEtlContext,
			String codigo) throws ETLException {
		
		
		// lookup trims the code itself, so a blank code returns the placeholder id here and never
		// reaches the insert.
		Long idUnidadeSaude = lookup(reportEtlContext, codigo);
		
		if(idUnidadeSaude != null){
			return idUnidadeSaude;
		}
		
		return insertRecordTmp(reportEtlContext, StringUtils.trim(codigo));
	}

	
	/**
	 * Looks up the "-" code first. Only when it is absent does it insert the placeholder with its
	 * fixed id, a fixed name and status 1, then return that fixed id.
	 */
	private Long createEmptyRecord(ReportEtlContext reportEtlContext) throws ETLException {
		
		String codigo = "-";
		
		Long idUnidadeSaude = lookup(reportEtlContext, codigo);
		if(idUnidadeSaude == null){
			Long id = ETLConstants.ID_DIM_NAO_INFORMADO; 

			Record record = new Record(tbDimUnidadeSaude);
			record.set(tbDimUnidadeSaude.coSeqDimUnidadeSaude, id);
			record.set(tbDimUnidadeSaude.noUnidadeSaude, "Não informado");
			record.set(tbDimUnidadeSaude.nuCnes, codigo);			
			record.set(tbDimUnidadeSaude.stRegistroValido, 1);
			reportEtlContext.insert(record);
			
			lookup(reportEtlContext, codigo);
			
			return id;
		}
		
		return idUnidadeSaude;
	}
	
	public Long lookup(String codigo) throws ETLException {
		// Opens a new cached context on each call, so no cache is shared between calls to this
		// overload.
		return lookup(reportEtlContextFactory.createWithCache(), codigo);
	}
	
	public Long lookup(ReportEtlContext reportEtlContext,
			String codigo) throws ETLException {
		
		// Null, empty and whitespace-only codes all end up at the placeholder row.
		codigo = StringUtils.trimToNull(codigo);
		
		if(codigo == null){
			return createEmptyRecord(reportEtlContext);
		}
		
		// Matches nuCnes with LIKE against the trimmed code and returns coSeqDimUnidadeSaude.
		// lookupOrInsert treats a null result as not found.
		SettingsLookupProcess settings = new SettingsLookupProcess()
				.table(tbDimUnidadeSaude)
				.result(tbDimUnidadeSaude.coSeqDimUnidadeSaude)
				.collumnIdentifier(tbDimUnidadeSaude.nuCnes)
				.predicate(tbDimUnidadeSaude.nuCnes.like(codigo));
		
		return (Long) reportEtlContext.lookup(settings);
	}

	public PageDTO<DimensaoUnidadeSaudeSearchDTO> loadPage(
			DimensaoUnidadeSaudeSearchDTOSeletor seletor, int pageIndex,
			int pageLength) {
		
		// Runs the query below with paging from pageIndex and pageLength; the selector decides the
		// returned fields.
		return new SqlQueryCommandExecutor(sqlContext)
		.executeQueryPaging(new SimpleSqlDslQueryCommand<DimensaoUnidadeSaudeSearchDTOSeletor, DimensaoUnidadeSaudeSearchDTO>() {
			
			public Select<DimensaoUnidadeSaudeSearchDTO> select() {
				Select<DimensaoUnidadeSaudeSearchDTO> select = select(DimensaoUnidadeSaudeSearchDTO.class);
				
				select.as(tbDimUnidadeSaude.coSeqDimUnidadeSaude, meta.id);
				// Units without a name are shown with the same fixed text that normalize writes
				// for unknown codes.
				select.as(tbDimUnidadeSaude.noUnidadeSaude.coalesce("CNES NÃO ENCONTRADO"), meta.nome);
				select.as(tbDimUnidadeSaude.nuCnes, meta.cnes);
				
				return select;
			}

			public void query(SQLQuery<DimensaoUnidadeSaudeSearchDTO> query) {
				// The inner join keeps only units that have at least one filter-grouping row.
				query.from(tbDimUnidadeSaude)
				.join(tbDimAgrupadorFiltro)
					.on(tbDimUnidadeSaude.coSeqDimUnidadeSaude
								.eq(tbDimAgrupadorFiltro.coDimUnidadeSaude));
				
				if (filter.getQuery() != null && !filter.getQuery().trim().isEmpty()) {
					// Free text is compared against dsFiltro after diacritics handling, so it
					// matches the lowercased, accent-free name.
					query.where(tbDimUnidadeSaude.dsFiltro.like(QueryUtils.likeRemoveDiacritics(filter.getQuery())));
				}
				
				if(filter.getCnes() != null){
					query.where(tbDimUnidadeSaude.nuCnes.like(filter.getCnes()));
				}
				
				if(filter.getIdDimensaoMunicipio() != null){
					query.where(tbDimAgrupadorFiltro.coDimMunicipio.eq(filter.getIdDimensaoMunicipio()));
				}
				
				if(filter.getCodigoIbge() != null){
					// The left join lets rows whose grouping has no municipality pass alongside
					// rows from the requested IBGE code.
					query.leftJoin(tbDimMunicipio).on(tbDimMunicipio.coSeqDimMunicipio.eq(tbDimAgrupadorFiltro.coDimMunicipio));
					query.where(tbDimMunicipio.coIbge.eq(filter.getCodigoIbge()).or(tbDimAgrupadorFiltro.coDimMunicipio.isNull()));
				}
				
				query.orderBy(tbDimUnidadeSaude.noUnidadeSaude.asc(), tbDimUnidadeSaude.nuCnes.asc());

				// Grouping collapses the repeated rows the joins produce when a unit has several
				// grouping rows.
				query.groupBy(tbDimUnidadeSaude.coSeqDimUnidadeSaude, 
						tbDimUnidadeSaude.noUnidadeSaude, tbDimUnidadeSaude.nuCnes);
			}
			
		}, new PageSpec(pageIndex, pageLength, null), seletor);
	}
	
}
