/*
 * Maintains the CATMAT medicine dimension table for the report ETL. resetDimensao clears the
 * validity flag on every row except the fixed "not informed" row. normalize then walks each row
 * whose flag is null, fills in active ingredient, concentration, supply unit and
 * pharmaceutical-form dimension from the medicine tables, and marks the row valid or invalid.
 * lookupOrInsert lets other ETL steps turn a CATMAT code into its dimension id, adding a bare row
 * when the code is new; that row carries no validity flag, so the next normalize picks it up.
 * Blank codes resolve to the "not informed" row, and loadPage serves paged searches over the
 * dimension.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCatMatService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoFormaFarmaceuticaService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoEstadoRegistroEnum;
import br.gov.alnovex.report.common.api.relatorios.DimensaoCiapSearchDTOSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.alnovex.report.common.api.relatorios.MDimensaoSearchDto;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCatmat;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMedicamento;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMedicamentoCatmat;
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
import java.util.Objects;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DimensaoCatMatServiceImpl implements DimensaoCatMatService {
    
    //------------------------------------------- ATRIBUTOS

    @Inject
    SQLContext sqlContext;

    @Inject
    ReportEtlContextFactory reportEtlContextFactory;

    /**
     * Resolves the pharmaceutical-form dimension id for each medicine found during normalize,
     * using the same ETL context as this class.
     */
    @Inject
    private DimensaoFormaFarmaceuticaService dimensaoFormaFarmaceuticaService;

    //------------------------------------------- MÉTODOS PÚBLICOS

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean resetDimensao() throws ETLException {
        // REQUIRES_NEW runs this update in its own transaction, independent of any caller's. The
        // row with ID_DIM_NAO_INFORMADO is excluded so it keeps its valid flag and normalize never
        // selects it.
        sqlContext.update(QTbDimCatmat.tbDimCatmat)
            .where(QTbDimCatmat.tbDimCatmat.coSeqDimCatmat.ne(ETLConstants.ID_DIM_NAO_INFORMADO))
            .setNull(QTbDimCatmat.tbDimCatmat.stRegistroValido)
            .execute();
        return true;
        
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean normalize() throws ETLException {
        // One cached context is shared by createEmptyRecord, every extractMedicamento call and the
        // pharmaceutical-form lookups, and it is flushed once at the end.
        ReportEtlContext reportEtlContext = reportEtlContextFactory.createWithCache();
        
        // Runs before the pending query so the "not informed" row exists first; a newly created
        // one gets flag 1, so the query below does not return it.
        createEmptyRecord(reportEtlContext);
                
        // Selects only pending rows (null flag), ordered by code: after resetDimensao that is
        // every row but "not informed", plus any rows added since by lookupOrInsert.
        SQLQuery<?> lookupQuery = sqlContext
                .newQuery()
                .from(QTbDimCatmat.tbDimCatmat)
                .where(QTbDimCatmat.tbDimCatmat.stRegistroValido.isNull())
                .orderBy(QTbDimCatmat.tbDimCatmat.coCatmat.asc());

        // Rows are streamed through a closeable iterator that try-with-resources closes even when
        // processing fails; any exception, including an ETLException from extractMedicamento, is
        // rewrapped as an ETLException with the same message.
        try (CloseableIterator<Tuple> iterator = lookupQuery
            .select(QTbDimCatmat.tbDimCatmat.coSeqDimCatmat, QTbDimCatmat.tbDimCatmat.coCatmat, QTbDimCatmat.tbDimCatmat.coDimFormaFarmaceutica).iterate()) {
            
            if (!iterator.hasNext()) {
                // Nothing pending, so it returns false without flushing, which tells the caller
                // there was no work.
                return false;
            }

            while(iterator.hasNext()){
                this.extractMedicamento(reportEtlContext, iterator.next());
            }
        }
        catch (Exception ex) {
            throw new ETLException(ex.getMessage(), ex);
        }

        reportEtlContext.flush();

        return true;
    }

    // Preenche o registro da dimensão com os dados do medicamento vinculado ao código CATMAT
    private void extractMedicamento(final ReportEtlContext reportEtlContext, final Tuple tuple) throws ETLException {
        Long idCatMat = tuple.get(QTbDimCatmat.tbDimCatmat.coSeqDimCatmat);
        String coCatMat =tuple.get(QTbDimCatmat.tbDimCatmat.coCatmat);
        
        // The "-" code is the "not informed" row, which keeps the fixed values set by
        // createEmptyRecord and is left untouched here.
        if(!"-".equals(coCatMat)){
       
            // When a CATMAT code is linked to several medicines, ordering by link id descending
            // and taking the first row picks the link with the highest id; with no link the result
            // is null.
            Tuple tupleMedicamento = sqlContext
                    .newQuery()
                    .from(QTbMedicamentoCatmat.tbMedicamentoCatmat)
                    .join(QTbMedicamento.tbMedicamento)
                    .on(QTbMedicamento.tbMedicamento.coSeqMedicamento.eq(QTbMedicamentoCatmat.tbMedicamentoCatmat.coMedicamento))
                    .where(QTbMedicamentoCatmat.tbMedicamentoCatmat.coCatmat.eq(coCatMat))
                    .orderBy(QTbMedicamentoCatmat.tbMedicamentoCatmat.coMedicamentoCatmat.desc())
                    .select(
                            QTbMedicamento.tbMedicamento.noPrincipioAtivo,
                            QTbMedicamento.tbMedicamento.dsConcentracao,
                            QTbMedicamento.tbMedicamento.dsUnidadeFornecimento,
                            QTbMedicamento.tbMedicamento.coFormaFarmaceutica
                    ).fetchFirst();
                            
            Integer statusRegistro = DimensaoEstadoRegistroEnum.VALIDO;
            Record record = new Record(QTbDimCatmat.tbDimCatmat);
            // No matching medicine: the row is kept but marked invalid, with placeholder text in
            // the active-ingredient column and the other descriptive columns left unset.
            if(tupleMedicamento == null){
                statusRegistro = DimensaoEstadoRegistroEnum.INVALIDO;
                record.set(QTbDimCatmat.tbDimCatmat.coSeqDimCatmat,idCatMat );
                record.set(QTbDimCatmat.tbDimCatmat.coCatmat, coCatMat);
                record.set(QTbDimCatmat.tbDimCatmat.noPrincipioAtivo, "medicamento não encontrado");
                record.set(QTbDimCatmat.tbDimCatmat.stRegistroValido, statusRegistro);
            }else{
                record.set(QTbDimCatmat.tbDimCatmat.coSeqDimCatmat,idCatMat );
                record.set(QTbDimCatmat.tbDimCatmat.coCatmat, coCatMat);
                record.set(QTbDimCatmat.tbDimCatmat.dsConcentracao, tupleMedicamento.get(QTbMedicamento.tbMedicamento.dsConcentracao));
                record.set(QTbDimCatmat.tbDimCatmat.noPrincipioAtivo, tupleMedicamento.get(QTbMedicamento.tbMedicamento.noPrincipioAtivo));
                record.set(QTbDimCatmat.tbDimCatmat.dsUnidadeFornecimento, tupleMedicamento.get(QTbMedicamento.tbMedicamento.dsUnidadeFornecimento));
                // forma farmaceutica
                Long coDimFormaFarmaceutica = dimensaoFormaFarmaceuticaService.lookupOrInsert(reportEtlContext, Objects.toString(tupleMedicamento.get(QTbMedicamento.tbMedicamento.coFormaFarmaceutica), null));
                record.set(QTbDimCatmat.tbDimCatmat.coDimFormaFarmaceutica, coDimFormaFarmaceutica);
         
                record.set(QTbDimCatmat.tbDimCatmat.stRegistroValido, statusRegistro);
            }
            // The record carries the existing dimension id, so the write targets the row read from
            // the pending query; its new flag takes it out of the pending set.
            reportEtlContext.insertOrUpdate(record); 
        }
    }

    /**
     * Writes a row holding only the code and returns the id that insertOrUpdate yields; the
     * validity flag is left out of the record, so normalize fills the row in later.
     */
    private Long insertRecordTmp(ReportEtlContext reportEtlContext, String codigo) throws ETLException {
        Record record = new Record(QTbDimCatmat.tbDimCatmat);
        record.set(QTbDimCatmat.tbDimCatmat.coCatmat, codigo);
        return reportEtlContext.insertOrUpdate(record);
    }

    // Garante a existência do registro "Não informado" e devolve seu identificador
    private Long createEmptyRecord(final ReportEtlContext reportEtlContext) throws ETLException {
        // Looks "-" up first so that repeated calls reuse the existing row instead of inserting it
        // again.
        String codigo = "-";
        Long idCatMat = this.lookup(reportEtlContext, codigo);

        if (idCatMat == null) {
            // The row gets the fixed ID_DIM_NAO_INFORMADO id, the same id resetDimensao skips, and
            // flag 1, so normalize never selects it.
            Long id = ETLConstants.ID_DIM_NAO_INFORMADO;
            String value = "Não informado";
            Record record = new Record(QTbDimCatmat.tbDimCatmat);
            record.set(QTbDimCatmat.tbDimCatmat.coSeqDimCatmat, id);
            record.set(QTbDimCatmat.tbDimCatmat.coCatmat, "-");
            record.set(QTbDimCatmat.tbDimCatmat.noPrincipioAtivo, value);
            record.set(QTbDimCatmat.tbDimCatmat.stRegistroValido, Integer.valueOf(1));
            reportEtlContext.insert(record);
            this.lookup(reportEtlContext, codigo);
            return id;
        } else {
            return idCatMat;
        }
    }

     /**
      * lookup maps null or blank codes to the "not informed" id, so only non-blank unknown codes
      * reach the insert. Trimming there stores the same text that later lookups search for, e.g. "
      * BR123 " is stored as "BR123".
      */
     @Override
    public Long lookupOrInsert(final ReportEtlContext reportEtlContext, final String codigo) throws ETLException {        
        Long idCatMat = lookup(reportEtlContext, codigo);
        
        if (idCatMat != null) {
            return idCatMat;
        }

        return insertRecordTmp(reportEtlContext, StringUtils.trim(codigo));
    }

    /**
     * Example: null, "" or "  " become null after trimToNull and return the "not informed" id;
     * "BR123 " is trimmed and matched against coCatmat with LIKE, returning its id, or null when
     * no row matches.
     */
    public Long lookup(final ReportEtlContext reportEtlContext, String codigo) throws ETLException {
        codigo = StringUtils.trimToNull(codigo);
        
        if (codigo == null) {
            return this.createEmptyRecord(reportEtlContext);
        }

        SettingsLookupProcess settings = new SettingsLookupProcess()
            .table(QTbDimCatmat.tbDimCatmat)
            .result(QTbDimCatmat.tbDimCatmat.coSeqDimCatmat)
            .collumnIdentifier(QTbDimCatmat.tbDimCatmat.coCatmat)
            .predicate(QTbDimCatmat.tbDimCatmat.coCatmat.like(codigo));

        return (Long) reportEtlContext.lookup(settings);
    }
    
    /**
     * Returns the id, with the CATMAT code as description. The selector's filter list, when
     * non-empty, restricts codes with IN, and its query string goes to the paging executor
     * together with the page spec.
     */
    public PageDTO<DimensaoSearchDto> loadPage(final DimensaoCiapSearchDTOSeletor seletor, int pageIndex, int pageLength) {
        return new SqlQueryCommandExecutor(sqlContext).executeQueryPaging(new SimpleSqlDslQueryCommand<String, DimensaoSearchDto>() {

            public Select<DimensaoSearchDto> select() {
                Select<DimensaoSearchDto> select = select(DimensaoSearchDto.class);
                select.as(QTbDimCatmat.tbDimCatmat.coSeqDimCatmat, MDimensaoSearchDto.meta.id);
                select.as(QTbDimCatmat.tbDimCatmat.coCatmat, MDimensaoSearchDto.meta.descricao);
                return select;
            }

            public void query(SQLQuery<DimensaoSearchDto> sqlQuery) {
                sqlQuery.from(QTbDimCatmat.tbDimCatmat);
                Collection<String> filters = seletor.getFiltersIn();
                if (filters != null && !filters.isEmpty()) {
                    sqlQuery.where(QTbDimCatmat.tbDimCatmat.coCatmat.in(filters));
                }
                // The CASE sorts the "-" row as "ZZZ", so with codes such as "BR0001" the "not
                // informed" entry lands after them instead of first, where "-" would sort in plain
                // character order.
                sqlQuery.orderBy(new CaseBuilder().when(QTbDimCatmat.tbDimCatmat.coCatmat.eq("-")).then("ZZZ").otherwise(QTbDimCatmat.tbDimCatmat.coCatmat).asc());
            }

        }, new PageSpec(pageIndex, pageLength, null), seletor.getQuery());
    }
}
