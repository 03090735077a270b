/*
 * Maintains the CBO occupation dimension for the report ETL, in the same cycle as the CATMAT
 * dimension. resetDimensao clears the validity flag on every row but the fixed "not informed" one.
 * normalize fills pending rows with the occupation name from the CBO table, at most 100 per call,
 * and marks each valid or invalid. Each row also gets a lowercase, accent-free search text that
 * loadPage, delegating to the shared dimension service, uses for free-text filtering. lookup and
 * lookupOrInsert resolve CBO codes to dimension ids: blank codes map to "not informed", and
 * unknown codes are added as bare rows for normalize to complete.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoEstadoRegistroEnum;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoServiceImpl;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.alnovex.report.common.api.relatorios.MDimensaoSearchDto;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCbo;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCbo;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.querydsl.selection.Select;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.obdelix.seriet10.common.types.PageDTO;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DimensaoCboServiceImpl implements DimensaoCboService {

    //------------------------------------------- ATRIBUTOS

    @Inject
    SQLContext sqlContext;

    @Inject
    ReportEtlContextFactory reportEtlContextFactory;

    /**
     * Shared dimension service whose loadPage runs the paged search that this class's loadPage
     * configures.
     */
    @Inject
    DimensaoServiceImpl dimensaoServiceImpl;

    //------------------------------------------- MÉTODOS PÚBLICOS

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean resetDimensao() throws ETLException {
        // Runs in its own transaction through REQUIRES_NEW; excluding ID_DIM_NAO_INFORMADO keeps
        // the "not informed" row valid, so normalize skips it.
        sqlContext.update(QTbDimCbo.tbDimCbo)
            .setNull(QTbDimCbo.tbDimCbo.stRegistroValido)
            .where(QTbDimCbo.tbDimCbo.coSeqDimCbo.ne(ETLConstants.ID_DIM_NAO_INFORMADO))
            .execute();

        return true;
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean normalize() throws ETLException {
        ReportEtlContext reportEtlContext = reportEtlContextFactory.createWithCache();

        // Ensures the "not informed" row exists before the batch; it is written with flag 1, so
        // the pending query does not pick it up.
        createEmptyRecord(reportEtlContext);

        // Takes at most 100 pending rows per call, in code order. Processed rows get a flag and
        // drop out, so 250 pending rows take three calls that return true, and the next call finds
        // none and returns false.
        List<Tuple> list = sqlContext
                .newQuery()
                .from(QTbDimCbo.tbDimCbo)
                .where(QTbDimCbo.tbDimCbo.stRegistroValido.isNull())
                .orderBy(QTbDimCbo.tbDimCbo.nuCbo.asc())
                .limit(100)
                .select(QTbDimCbo.tbDimCbo.coSeqDimCbo, QTbDimCbo.tbDimCbo.nuCbo)
                .fetch();
        
        if (list.isEmpty()) {
            return false;
        }

        for (Tuple tuple : list) {
            Long idCbo = tuple.get(QTbDimCbo.tbDimCbo.coSeqDimCbo);
            String nuCbo = tuple.get(QTbDimCbo.tbDimCbo.nuCbo);

            // fetchOne expects at most one CBO row per code and throws when several match; no
            // match gives null, which marks the row invalid below.
            String noCbo = sqlContext.newQuery().from(QTbCbo.tbCbo)
                .where(QTbCbo.tbCbo.coCbo2002.eq(nuCbo))
                .select(QTbCbo.tbCbo.noCbo)
                .fetchOne();

            Integer statusRegistro = DimensaoEstadoRegistroEnum.VALIDO;
            if (noCbo == null) {
                statusRegistro = DimensaoEstadoRegistroEnum.INVALIDO;
            }

            Record record = new Record(QTbDimCbo.tbDimCbo);
            record.set(QTbDimCbo.tbDimCbo.coSeqDimCbo, idCbo);
            record.set(QTbDimCbo.tbDimCbo.nuCbo, nuCbo);
            record.set(QTbDimCbo.tbDimCbo.noCbo, noCbo);
            record.set(QTbDimCbo.tbDimCbo.stRegistroValido, statusRegistro);
            // Search text is the code plus the lowercased, accent-stripped name, e.g. "225125" and
            // "Médico Clínico" give "225125 medico clinico"; without a name it is just the code.
            record.set(QTbDimCbo.tbDimCbo.dsFiltro, nuCbo + (noCbo != null ? " " + StringUtils.stripAccents(noCbo.toLowerCase()) : ""));
            // The record carries the existing id, so this writes back the row read from the
            // pending list instead of adding a new one.
            reportEtlContext.insertOrUpdate(record);
        }

        reportEtlContext.flush();

        return true;
    }
    
    /**
     * Writes a row with only the code; no flag or search text is set, so the row stays pending
     * until normalize completes it.
     */
    private Long insertRecordTmp(final ReportEtlContext reportEtlContext, final String codigo) throws ETLException {
        Record record = new Record(QTbDimCbo.tbDimCbo);
        record.set(QTbDimCbo.tbDimCbo.nuCbo, codigo);
        return reportEtlContext.insertOrUpdate(record);
    }
    
    //------------------------------------------- MÉTODOS PRIVADOS
    
    private Long createEmptyRecord(final ReportEtlContext reportEtlContext) throws ETLException {
        String codigo = "-";
        // Reuses an existing "-" row when one is found, so repeated calls don't insert it again.
        Long idCiap = lookup(reportEtlContext, codigo);

        if (idCiap == null) {
            Long id = ETLConstants.ID_DIM_NAO_INFORMADO;
            String value = "Não informado";

            Record record = new Record(QTbDimCbo.tbDimCbo);
            record.set(QTbDimCbo.tbDimCbo.coSeqDimCbo, id);
            record.set(QTbDimCbo.tbDimCbo.noCbo, value);
            record.set(QTbDimCbo.tbDimCbo.nuCbo, codigo);
            record.set(QTbDimCbo.tbDimCbo.stRegistroValido, Integer.valueOf(1));
            // Its search text becomes "- nao informado", so free-text searches for that phrase
            // find the row.
            record.set(QTbDimCbo.tbDimCbo.dsFiltro, codigo + " " + StringUtils.stripAccents(value.toLowerCase()));
            reportEtlContext.insert(record);

            lookup(reportEtlContext, codigo);
            return id;
        } else {
            return idCiap;
        }
    }

    //------------------------------------------- MÉTODOS PÚBLICOS

     @Override
    public Long lookupOrInsert(final ReportEtlContext reportEtlContext, final String codigo) throws ETLException {        
        // lookup resolves null or blank codes to the "not informed" id, so only non-blank unknown
        // codes are inserted, trimmed to match what later lookups search for.
        Long idCbo = lookup(reportEtlContext, codigo);
        
        if (idCbo != null) {
            return idCbo;
        }

        return insertRecordTmp(reportEtlContext, StringUtils.trim(codigo));
    }
    
    /**
     * Builds a new cached context on each call instead of taking one from the caller.
     */
    public Long lookup(final String nuCbo) throws ETLException {
        return lookup(reportEtlContextFactory.createWithCache(), nuCbo);
    }

    public Long lookup(final ReportEtlContext reportEtlContext, String nuCbo) throws ETLException {
        // Example: "  " becomes null and yields the "not informed" id; " 225125 " is trimmed and
        // matched on nuCbo with LIKE, giving its id, or null when no row matches.
        nuCbo = StringUtils.trimToNull(nuCbo);

        if (nuCbo == null) {
            return this.createEmptyRecord(reportEtlContext);
        }

        SettingsLookupProcess settings = new SettingsLookupProcess()
            .table(QTbDimCbo.tbDimCbo)
            .result(QTbDimCbo.tbDimCbo.coSeqDimCbo)
            .collumnIdentifier(QTbDimCbo.tbDimCbo.nuCbo)
            .predicate(QTbDimCbo.tbDimCbo.nuCbo.like(nuCbo));

        return (Long) reportEtlContext.lookup(settings);
    }


    @Override
    public PageDTO<DimensaoSearchDto> loadPage(String query, int pageIndex, int pageLength, List<String> filters) {
        // Maps the id, the name as description and the code as identifier into the search DTO.
        Select<DimensaoSearchDto> select = new Select<>(DimensaoSearchDto.class);
        select.as(QTbDimCbo.tbDimCbo.coSeqDimCbo, MDimensaoSearchDto.meta.id);
        select.as(QTbDimCbo.tbDimCbo.noCbo, MDimensaoSearchDto.meta.descricao);
        select.as(QTbDimCbo.tbDimCbo.nuCbo, MDimensaoSearchDto.meta.nuIdentificador);

        DimensaoServiceImpl.SettingLoadPage<DimensaoSearchDto> setting = new DimensaoServiceImpl.SettingLoadPage<>();
        setting.setSelection(select);
        setting.setDimenssion(QTbDimCbo.tbDimCbo);
        // The caller's filter list is matched against nuCbo, while the free-text query is matched
        // against dsFiltro, which normalize builds lowercase and accent-free.
        setting.setListIn(filters);
        setting.setColumnFilterIn(QTbDimCbo.tbDimCbo.nuCbo);
        setting.setColumnFilterQuery(QTbDimCbo.tbDimCbo.dsFiltro); /* filter query */
        // Orders by name, but the "-" row is ranked as "ZZZ", so "not informed" comes after the
        // named occupations instead of among names starting with N.
        setting.setOrderedBy(new CaseBuilder().when(QTbDimCbo.tbDimCbo.nuCbo.eq("-")).then("ZZZ").otherwise(QTbDimCbo.tbDimCbo.noCbo).asc());

        return dimensaoServiceImpl.loadPage(query, pageIndex, pageLength, setting);
    }

}
