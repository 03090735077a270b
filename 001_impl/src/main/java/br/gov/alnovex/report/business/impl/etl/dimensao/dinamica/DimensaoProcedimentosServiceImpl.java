/*
 * Maintains the procedure dimension table used by reports and serves paged searches over it.
 * resetDimensao marks every row except the not-informed one as pending by nulling its validity
 * flag. normalize then ensures the "-" row and every code from RelatorioProcedimentosMapping
 * exist, and rebuilds each pending row's description, AB reference and search text according to
 * its code length. lookup and lookupOrInsert resolve codes to ids through a ReportEtlContext. When
 * a code is missing they add a row holding only that code, which stays pending until normalize
 * completes it. loadPage filters and orders the same table for the filter menus.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import static br.gov.alnovex.report.business.api.etl.ETLConstants.ID_DIM_NAO_INFORMADO;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimProcedimento.tbDimProcedimento;

import br.gov.braretro.persistence.utils.QueryUtils;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProcedimentosService;
import br.gov.alnovex.report.business.impl.etl.RelatorioProcedimentosMapping;
import br.gov.alnovex.report.business.impl.etl.RelatorioProcedimentosMapping.RelatorioProcedimento;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoEstadoRegistroEnum;
import br.gov.alnovex.report.common.api.relatorios.DimensaoProcedimentosSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoProcedimentosSearchDTOSeletor.Order;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.DimensaoProcedimentoSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.MDimensaoProcedimentoSearchDTO;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbProced;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbProcedFormaOrganizacional;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbProcedGrupo;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbProcedSubgrupo;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.sql.query.executor.SimpleSqlDslQueryCommand;
import br.gov.bradebex.esus.sql.query.executor.SqlQueryCommandExecutor;
import br.ufsc.bridge.querydsl.domain.PageSpec;
import br.ufsc.bridge.querydsl.selection.Select;

import com.mysema.commons.lang.CloseableIterator;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.StringExpression;
import com.querydsl.sql.SQLQuery;
import com.obdelix.seriet10.common.types.PageDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a transaction. resetDimensao and normalize each use REQUIRES_NEW, so
 * their work commits separately from any caller's transaction.
 */
@Service
@Transactional
public class DimensaoProcedimentosServiceImpl implements DimensaoProcedimentosService {
	@Inject
	SQLContext sqlContext;
	/**
	 * Supplies the ReportEtlContext through which normalize, lookup and the inserts read and write
	 * dimension rows.
	 */
	@Inject
	ReportEtlContextFactory reportEtlContextFactory;
	
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean resetDimensao() throws ETLException {
		// normalize selects rows by a null stRegistroValido, so after this update every row is
		// rebuilt on the next run except the ID_DIM_NAO_INFORMADO one, which keeps its state. The
		// method always returns true.
		this.sqlContext.update(tbDimProcedimento)
			.setNull(tbDimProcedimento.stRegistroValido)
			.where(tbDimProcedimento.coSeqDimProcedimento.ne(ID_DIM_NAO_INFORMADO))
		.execute();		
		return true;
	}
	
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean normalize() throws ETLException {
		// The same cached context is passed to every lookup and insert in this run, and its
		// pending changes are written by the flush after the loop.
		ReportEtlContext reportEtlContext = this.reportEtlContextFactory.createWithCache();
		// The "-" row and the mapped default codes are ensured before the pending-row query is
		// built.
		createEmptyRecord(reportEtlContext); 
		loadProcedimentosDefault(reportEtlContext);
		SQLQuery<?> query = this.sqlContext.newQuery();
		
		try(CloseableIterator<Tuple> iterator = query
				.select(tbDimProcedimento.coSeqDimProcedimento, tbDimProcedimento.coProced, tbDimProcedimento.coSeqDimProcedRefAb)
				.from(tbDimProcedimento)
				.where(tbDimProcedimento.stRegistroValido.isNull())				
				.orderBy(tbDimProcedimento.coProced.asc())
		.iterate()) {
			
			// With no pending rows, the method returns false without loading the reference map and
			// without reaching the flush.
			if (!iterator.hasNext()) {
				return false; 
			}
			
			// Loaded once per run, and only when rows are pending. If two AB rows reference the
			// same SIGTAP procedure, the first one found is kept.
			Map<String, String> sigtapComReferenciaAb = this.todosProcedimentosSigtapComReferenciaAb();
			
			while(iterator.hasNext()) {
				
				Tuple tuple = iterator.next();
				String nuProcedimento = tuple.get(tbDimProcedimento.coProced);
				
				String descricao = null; 
				Long idRefAB = null;
				// The length is measured on the trimmed code, but the substrings below are cut
				// from the untrimmed value. Lengths 10, 6, 4 and 2 are handled as a full
				// procedure, forma organizacional, subgroup and group. Any other length goes
				// straight to the fallback lookup.
				int lengthTypeCode = nuProcedimento.trim().length();
				if (lengthTypeCode == 10) {
					// fetchFirst accepts several tb_proced rows with the same code and keeps the
					// first.
					descricao = 
						this.sqlContext.newQuery()
						.select(QTbProced.tbProced.noProced)
						.from(QTbProced.tbProced)
						.where(QTbProced.tbProced.coProced.eq(nuProcedimento))
					.fetchFirst();		
					
					// A mapping entry whose code is non-empty and differs from this row's code
					// becomes the AB reference. The inequality check stops a row from referencing
					// itself.
					RelatorioProcedimento procedimento = RelatorioProcedimentosMapping.getInstance().findByCodigo(nuProcedimento);		
					if (procedimento != null) {
						String procedRef = procedimento.getCodigo(); 
						if (!procedRef.isEmpty() && !procedRef.equals(nuProcedimento) /* < - PREVINE LOOP~ */) {  
							idRefAB = lookupOrInsert(reportEtlContext, procedRef);
						}
					}					
					// The SIGTAP-to-AB map is consulted only when the mapping gave no reference.
					if (idRefAB == null) {
						idRefAB = getCoSeqDimProcedimentoAb(reportEtlContext,  sigtapComReferenciaAb, nuProcedimento);
					}
	            	//Carrega os relacionamentos para menu de filtro
	            	lookupOrInsert(reportEtlContext, nuProcedimento.substring(0, 6));
	            	// Together with the lines around it, this ensures the 6-, 4- and 2-character
	            	// prefixes exist as rows. For example, "0101010010" ensures "010101", "0101"
	            	// and "01". A prefix not yet present is inserted holding only its code and
	            	// stays pending for normalize.
	            	lookupOrInsert(reportEtlContext, nuProcedimento.substring(0, 4));
	            	lookupOrInsert(reportEtlContext, nuProcedimento.substring(0, 2));
				} else if (lengthTypeCode == 6) {
					 //FORMA DE ORGANIZAÇÃO
					 String codigoFA = nuProcedimento.substring(4, 6);
					 //SUB GRUPO
					 String codigoSubGrupo = nuProcedimento.substring(2, 4);
					 //GRUPO
					 String codigoGrupo = nuProcedimento.substring(0, 2);
					 //recupera descrição
					 descricao = this.sqlContext.newQuery()
							 .select(QTbProcedFormaOrganizacional.tbProcedFormaOrganizacional.noProcedFormaOrganizacional)
							 .from(QTbProcedFormaOrganizacional.tbProcedFormaOrganizacional)
							 .join(QTbProcedSubgrupo.tbProcedSubgrupo).on(QTbProcedFormaOrganizacional.tbProcedFormaOrganizacional.coProcedSubgrupo.eq(QTbProcedSubgrupo.tbProcedSubgrupo.coProcedSubgrupo))
							 .join(QTbProcedGrupo.tbProcedGrupo).on(QTbProcedFormaOrganizacional.tbProcedFormaOrganizacional.coProcedGrupo.eq(QTbProcedGrupo.tbProcedGrupo.coProcedGrupo))

							 .where(QTbProcedFormaOrganizacional.tbProcedFormaOrganizacional.nuMs.eq(codigoFA)

							 )									 
							 .where(QTbProcedSubgrupo.tbProcedSubgrupo.nuMs.eq(codigoSubGrupo)).
							 
							 where(QTbProcedGrupo.tbProcedGrupo.nuMs.eq(codigoGrupo)).fetchOne(); 


				} else if (lengthTypeCode == 4) {
					 //SUB GRUPO
					 String codigoSubGrupo = nuProcedimento.substring(2, 4);
					 //GRUPO
					 String codigoGrupo = nuProcedimento.substring(0, 2);					 
					 //recupera descrição
					 descricao = this.sqlContext.newQuery()
							 .select(QTbProcedSubgrupo.tbProcedSubgrupo.noProcedSubgrupo)
							 .from(QTbProcedSubgrupo.tbProcedSubgrupo)
							 .join(QTbProcedGrupo.tbProcedGrupo).on(QTbProcedSubgrupo.tbProcedSubgrupo.coProcedGrupo.eq(QTbProcedGrupo.tbProcedGrupo.coProcedGrupo)) 

							 .where(QTbProcedSubgrupo.tbProcedSubgrupo.nuMs.eq(codigoSubGrupo)).
							 where(QTbProcedGrupo.tbProcedGrupo.nuMs.eq(codigoGrupo)).fetchOne(); 						
				} else if (lengthTypeCode == 2) {
					 //GRUPO
					 String codigoGrupo = nuProcedimento.substring(0, 2);					
					
					 //recupera descrição
					 descricao = this.sqlContext.newQuery()
							 .select(QTbProcedGrupo.tbProcedGrupo.noProcedGrupo)
							 .from(QTbProcedGrupo.tbProcedGrupo)
							 .where(QTbProcedGrupo.tbProcedGrupo.nuMs.eq(codigoGrupo)).fetchOne(); 
				}
				
				// This fallback searches tb_proced by exact code, whatever the length. QueryDSL's
				// fetchOne throws if more than one row matches, and the catch below turns that
				// into an ETLException.
				if (descricao == null) {
					descricao = 
						this.sqlContext.newQuery()
						.from(QTbProced.tbProced)
						.where(QTbProced.tbProced.coProced.eq(nuProcedimento))
						.select(QTbProced.tbProced.noProced)
					.fetchOne();

					
				}				
				
				// dsFiltro is the pipe-prefixed code followed by the pipe-prefixed description,
				// both lowercased with accents stripped. For example, code "0201" with description
				// "Coleta" gives "|0201|coleta". loadPage's prefix search depends on the code
				// coming first.
				String dsFiltro = (nuProcedimento != null ? "|"+ StringUtils.stripAccents((nuProcedimento.toLowerCase())) : "") + (descricao != null ? "|"+ StringUtils.stripAccents((descricao.toLowerCase())) : "");
				RelatorioProcedimento procedimentoFiltro = RelatorioProcedimentosMapping.getInstance().findByCodigo(nuProcedimento);
				// A mapping entry with a description appends it as a further searchable term, so
				// grouped names also match the text filter.
				if (procedimentoFiltro != null && procedimentoFiltro.getDescricao() != null) { //REALIZA A ATUALIZAÇÃO LOGICA DOS PROCIDIMENTOS SIGTAP PARA NOMES AGRUPADOS				
					dsFiltro += "|"+ StringUtils.stripAccents(procedimentoFiltro.getDescricao().toLowerCase());
				} 
				// The record carries the row's existing id, so insertOrUpdate rewrites that row.
				// Marking it VALID takes it out of later runs until resetDimensao clears the flag
				// again. An unknown code "12345" gets the description "12345 - Procedimento não
				// encontrado".
				Record record = new Record(tbDimProcedimento); 
				record.set(tbDimProcedimento.coSeqDimProcedimento, tuple.get(tbDimProcedimento.coSeqDimProcedimento));
				record.set(tbDimProcedimento.coProced, nuProcedimento);
				record.set(tbDimProcedimento.coSeqDimProcedRefAb, idRefAB);
				record.set(tbDimProcedimento.dsProced, (descricao == null ? nuProcedimento+" - Procedimento não encontrado" : descricao));
				record.set(tbDimProcedimento.stRegistroValido, DimensaoEstadoRegistroEnum.VALIDO);
				record.set(tbDimProcedimento.dsFiltro, dsFiltro );
				
				reportEtlContext.insertOrUpdate(record);
			}
			
		} catch (Exception ex) {
			// Any failure, including one from the lookups and inserts, is rethrown with the same
			// message. The flush below is then skipped.
			throw new ETLException(ex.getMessage(), ex);
		}
		// This runs only after the iterator has been closed by the try block.
		reportEtlContext.flush();		
		return true;
	}
	
	private Map<String, String> todosProcedimentosSigtapComReferenciaAb() {
		// The alias lets tb_proced be joined to itself: each AB row points through
		// coProcedRefSigtap to the SIGTAP row's sequence id.
		QTbProced tbProcedAb = new QTbProced("tb_proced_ab");
		
		// The result maps each SIGTAP code to the code of the AB row that references it.
		return this.sqlContext.newQuery()
			.select(QTbProced.tbProced.coProced, tbProcedAb.coProced)
			.from(QTbProced.tbProced)
			.join(tbProcedAb).on(tbProcedAb.coProcedRefSigtap.eq(QTbProced.tbProced.coSeqProced))
		.fetch().stream().collect(Collectors.toMap(
			(t) -> t.get(QTbProced.tbProced.coProced), 
			(t) -> t.get(tbProcedAb.coProced),
			(primeiro, outro) -> primeiro)
		);
	}

	/**
	 * Returns null when the SIGTAP code has no AB reference. Otherwise it returns the dimension id
	 * of that AB code, first through a direct table query and then through lookupOrInsert. That
	 * second step can add the AB code as a pending row.
	 */
	private Long getCoSeqDimProcedimentoAb(
			final ReportEtlContext reportEtlContext, 
			final Map<String, String> sigtapComReferenciaAb, 
			final String nuProcedimentoSigtap) throws ETLException {
		
		Long coSeqDimProcedimentoAb = null;
		if (sigtapComReferenciaAb.containsKey(nuProcedimentoSigtap)) {
			String codigoAb = sigtapComReferenciaAb.get(nuProcedimentoSigtap); 
    		// This query goes to the table directly rather than through the context. When it finds
    		// nothing, the context lookup below still resolves the row or inserts it.
    		coSeqDimProcedimentoAb = this.sqlContext.newQuery()
    				.select(tbDimProcedimento.coSeqDimProcedimento)
    				.from(tbDimProcedimento)
    				.where(tbDimProcedimento.coProced.eq(codigoAb))
    			.fetchFirst();
    		
    		if (coSeqDimProcedimentoAb == null) {
    			coSeqDimProcedimentoAb = this.lookupOrInsert(reportEtlContext, codigoAb);
    		}
		} 
		return coSeqDimProcedimentoAb;
	}



	/**
	 * Ensures every code known to RelatorioProcedimentosMapping has a dimension row, adding
	 * pending rows for missing ones.
	 */
	private void loadProcedimentosDefault(ReportEtlContext reportEtlContext) throws ETLException {
		for (String proced: RelatorioProcedimentosMapping.getInstance().procedimentosAll()) {
			this.lookupOrInsert(reportEtlContext, proced);
		}		
	}

	/**
	 * Only the code is set. The id comes back from the context, and the null validity flag leaves
	 * the row for normalize to complete.
	 */
	private Long insertRecordTmp(ReportEtlContext reportEtlContext, String codigoProcedimento) throws ETLException {
		Record record = new Record(tbDimProcedimento);
		record.set(tbDimProcedimento.coProced, codigoProcedimento);
		return reportEtlContext.insertOrUpdate(record);
	}

	/**
	 * A blank or null code resolves to the not-informed row's id through lookup, so this path
	 * never inserts an empty code.
	 */
	@Override
	public Long lookupOrInsert(ReportEtlContext reportEtlContext, String codigoProcedimento) throws ETLException {		
		Long procedimentoId = this.lookup(reportEtlContext, codigoProcedimento);
		if (procedimentoId != null) {
			return procedimentoId;
		}		
		return this.insertRecordTmp(reportEtlContext, StringUtils.trim(codigoProcedimento));		
	}
	
	public Long lookup(ReportEtlContext reportEtlContext, String codigo) throws ETLException {
		// "-" is not blank, so the lookup that createEmptyRecord makes does not come back here in
		// a loop.
		codigo = StringUtils.trimToNull(codigo);
		if (codigo == null) {
			return createEmptyRecord(reportEtlContext); 
		}		
		SettingsLookupProcess settings = new SettingsLookupProcess()
				.table(tbDimProcedimento)
				.result(tbDimProcedimento.coSeqDimProcedimento)
				.collumnIdentifier(tbDimProcedimento.coProced)
				.predicate(tbDimProcedimento.coProced.like(codigo));
		return (Long) reportEtlContext.lookup(settings);		
	}
	
	/**
	 * Returns the id of the existing "-" row. If there is none, it inserts that row with the fixed
	 * ID_DIM_NAO_INFORMADO and returns that id.
	 */
	private Long createEmptyRecord(ReportEtlContext reportEtlContext) throws ETLException {		
		String codigo = "-";
		
		Long idProcedimento = this.lookup(reportEtlContext, codigo);
		if (idProcedimento == null) {		
			Long id = ID_DIM_NAO_INFORMADO; 
			String dsProced = "Não informado"; 
			Record record = new Record(tbDimProcedimento);
			record.set(tbDimProcedimento.coSeqDimProcedimento, id);
			record.set(tbDimProcedimento.dsProced, dsProced);
			// The search text here is "|nao informado|-", with the description before the code.
			// That is the reverse of the order normalize uses for other rows.
			record.set(tbDimProcedimento.dsFiltro, "|"+ StringUtils.stripAccents((dsProced.toLowerCase()))+"|"+ StringUtils.stripAccents((codigo.toLowerCase())));
			record.set(tbDimProcedimento.coProced, codigo);
			// The validity flag is set directly, so normalize never selects this row, and
			// resetDimensao excludes it.
			record.set(tbDimProcedimento.stRegistroValido, 1);
			reportEtlContext.insert(record);
			// The result of this lookup is discarded; the fixed id is returned.
			this.lookup(reportEtlContext, codigo);
			return id;
		}			
		return idProcedimento;
	}
	
	@Override
	public PageDTO<DimensaoProcedimentoSearchDTO> loadPage(final DimensaoProcedimentosSearchDTOSeletor seletor, int pageIndex, int pageLength) {
		// The executor applies select and query, then pages the result with PageSpec, passing
		// seletor.getQuery() alongside.
		return new SqlQueryCommandExecutor(sqlContext).executeQueryPaging(new SimpleSqlDslQueryCommand<String, DimensaoProcedimentoSearchDTO>() {
			public Select<DimensaoProcedimentoSearchDTO> select() {
				Select<DimensaoProcedimentoSearchDTO> select = select(DimensaoProcedimentoSearchDTO.class);
				select.as(tbDimProcedimento.coSeqDimProcedimento, 	                  MDimensaoProcedimentoSearchDTO.meta.id);
				select.as(tbDimProcedimento.coProced,                 		      MDimensaoProcedimentoSearchDTO.meta.cogigo);
				select.as(tbDimProcedimento.dsProced,              		  		  MDimensaoProcedimentoSearchDTO.meta.descricao);
				return select;
			}

			public void query(SQLQuery<DimensaoProcedimentoSearchDTO> sqlQuery) {
				sqlQuery.from(tbDimProcedimento);
				// The command's filter text is matched against dsFiltro after removing diacritics,
				// so it can hit the code, the description or a mapped group name.
				if (StringUtils.isNotBlank(filter)) {
					sqlQuery.where(tbDimProcedimento.dsFiltro.like(QueryUtils.likeRemoveDiacritics(filter)));					
				}
				Collection<String> likePrefixCode = seletor.getLikePrefixCode();
				if (likePrefixCode != null && !likePrefixCode.isEmpty()) {
					List<BooleanExpression> expressions = new ArrayList<BooleanExpression>();
					for (String likePrefix : likePrefixCode) {
						// Because dsFiltro starts with "|" and the code, prefix "03" matches every
						// code that starts with "03". The prefixes are combined with OR.
						expressions.add(
							tbDimProcedimento.dsFiltro.like("|"+likePrefix+"%")
						);
					}
					sqlQuery.where(QueryDslSqlHelper.disjunction(expressions));
				}
				Collection<String> filters = seletor.getFiltersIn();
				if (filters != null && !filters.isEmpty()) {
					sqlQuery.where(tbDimProcedimento.coProced.in(filters));
				} else {
					// Without an explicit code list, rows that carry an AB reference are hidden,
					// leaving the AB code as the one listed.
					sqlQuery.where(tbDimProcedimento.coSeqDimProcedRefAb.isNull());
				}				
				Collection<String> filters1 = seletor.getFiltersNotIn();
				if (filters1 != null && !filters1.isEmpty()) {
					sqlQuery.where(tbDimProcedimento.coProced.notIn(filters1));
				}		
				if (seletor.getSizeCode() != null) {
					// Restricts results by code length, for example 2 for groups or 10 for full
					// procedures.
					sqlQuery.where(tbDimProcedimento.coProced.length().eq(seletor.getSizeCode()));
				}
				StringExpression order = null;
				if (seletor.getOrderType() != null && seletor.getOrderType().equals(Order.DESCRICAO)) {
					// The "-" row sorts as "ZZZ", which moves it toward the end in both
					// description and code order.
					order = new CaseBuilder()
					.when(tbDimProcedimento.coProced.eq("-")).then("ZZZ")
					.otherwise(tbDimProcedimento.dsProced);
				} else {
					order = new CaseBuilder()
					.when(tbDimProcedimento.coProced.eq("-")).then("ZZZ")
					.otherwise(tbDimProcedimento.coProced);
				}				
				if (order != null) {
					sqlQuery.orderBy(order.asc());
				}
			}

		}, new PageSpec(pageIndex, pageLength, null), seletor.getQuery());
	}

	
}
