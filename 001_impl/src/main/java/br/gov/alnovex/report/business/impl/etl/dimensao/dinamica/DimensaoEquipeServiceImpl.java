/*
 * Maintains the team dimension table for report ETL and serves searches over it. resetDimensao
 * marks rows as pending by clearing their validity flag, and normalize is called repeatedly to
 * complete pending rows in batches from the active source team rows. lookup and lookupOrInsert
 * resolve an INE to a dimension id, inserting a row that sets only the INE when none matches.
 * Blank codes resolve to the placeholder row built by createEmptyRecord. loadPage returns paged,
 * filtered results joined to health units through the grouping filter table.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.dinamica;

import static br.gov.alnovex.report.business.api.etl.ETLConstants.ID_DIM_NAO_INFORMADO;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimAgrupadorFiltro.tbDimAgrupadorFiltro;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEquipe.tbDimEquipe;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimMunicipio.tbDimMunicipio;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimUnidadeSaude.tbDimUnidadeSaude;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbEquipe.tbEquipe;

import br.gov.braretro.persistence.utils.QueryUtils;
import br.gov.alnovex.report.business.api.etl.ETLConstants;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoEstadoRegistroEnum;
import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchSeletor;
import br.gov.alnovex.report.common.api.relatorios.MDimensaoEquipeSearchDTO;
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
public class DimensaoEquipeServiceImpl implements DimensaoEquipeService {

    @Inject
    SQLContext sqlContext;

    @Inject
    ReportEtlContextFactory reportEtlContextFactory;

    /**
     * REQUIRES_NEW runs the reset in its own transaction, which commits apart from any transaction
     * the caller has open.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean resetDimensao() throws ETLException {
        // A null validity flag puts a row back into the set that normalize selects. The
        // ID_DIM_NAO_INFORMADO placeholder is excluded so that it keeps its valid state.
        sqlContext.update(tbDimEquipe)
                .setNull(tbDimEquipe.stRegistroValido)
                .where(tbDimEquipe.coSeqDimEquipe.ne(ID_DIM_NAO_INFORMADO))
                .execute();
        return true;
    }

    // Processes up to 100 pending records per call; returns false when none remain.
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean normalize() throws ETLException {
        // The cached context collects this batch's writes until the flush at the end of the
        // method. The placeholder row is ensured on every call.
        ReportEtlContext reportEtlContext = reportEtlContextFactory.createWithCache();
        createEmptyRecord(reportEtlContext);
        
        // Every row handled below gets a non-null status, so the next call skips it and moves on
        // to the next 100 by INE. Callers loop until this method returns false.
        SQLQuery<Tuple> select = sqlContext.newQuery()
                .from(tbDimEquipe)
                .where(tbDimEquipe.stRegistroValido.isNull())
                .orderBy(tbDimEquipe.nuIne.asc())
                .limit(100)
                .select(tbDimEquipe.coSeqDimEquipe,tbDimEquipe.nuIne);

        List<Tuple> list = select.fetch();
        if (list.isEmpty()) {
            return false;
        }
        for (Tuple tuple : list) {
            Long idEquipe = tuple.get(tbDimEquipe.coSeqDimEquipe);
            String nuIne = tuple.get(tbDimEquipe.nuIne);

            // When several source rows share the INE, the active one with the highest sequence is
            // used. fetchFirst yields null when no active row exists.
            String noEquipe = sqlContext.newQuery()
                    .from(tbEquipe)
                    .where(tbEquipe.nuIne.eq(nuIne).and(tbEquipe.stAtivo.eq(Integer.valueOf(1))))
                    .orderBy(tbEquipe.coSeqEquipe.desc())
                    .select(tbEquipe.noEquipe)
                    .fetchFirst();

            Integer statusRegistro = DimensaoEstadoRegistroEnum.VALIDO;
            // An unmatched INE still receives a non-null INVALIDO status and a fixed name, so it
            // is not picked up again by the next batch.
            if (noEquipe == null) {
                statusRegistro = DimensaoEstadoRegistroEnum.INVALIDO;
                noEquipe = "INE N\u00c3O ENCONTRADO";
            }

            Record record = new Record(tbDimEquipe);
            record.set(tbDimEquipe.coSeqDimEquipe, idEquipe);
            record.set(tbDimEquipe.nuIne, nuIne);
            record.set(tbDimEquipe.noEquipe, noEquipe);
            record.set(tbDimEquipe.stRegistroValido, statusRegistro);
            // The search text is the INE, a space, and the name in lower case without accents. For
            // example, INE "0001" with name "Equipe Ação" gives "0001 equipe acao".
            record.set(tbDimEquipe.dsFiltro,
                    nuIne +
                            (noEquipe != null ? " " + StringUtils.stripAccents(noEquipe.toLowerCase()) : ""));

            reportEtlContext.insertOrUpdate(record);
        }
        // Writes the batch held by the context before the new transaction commits.
        reportEtlContext.flush();
        
        return true;
    }
    
    private Long insertRecordTmp(ReportEtlContext reportEtlContext, String nuIne) throws ETLException {
        Record record = new Record(tbDimEquipe);
        record.set(tbDimEquipe.nuIne, nuIne);
        return reportEtlContext.insertOrUpdate(record);
    }

    @Override
    public Long lookupOrInsert(ReportEtlContext reportEtlContext, String nuIne) throws ETLException {
        // lookup trims the code and maps a blank code to the placeholder, so the insert is reached
        // only for a non-blank INE. The INE is trimmed here to match the key that lookup searches
        // for.
        Long idEquipe = lookup(reportEtlContext, nuIne);
        if (idEquipe != null) {
            return idEquipe;
        }
        return insertRecordTmp(reportEtlContext, StringUtils.trim(nuIne));
    }

    /**
     * Returns the id of the placeholder row keyed by "-". If that row is missing, it is inserted
     * with the fixed ID_DIM_NAO_INFORMADO id, the name "SEM EQUIPE" and the search text "- sem
     * equipe".
     */
    private Long createEmptyRecord(ReportEtlContext reportEtlContext) throws ETLException {
        String codigo = "-";

        // "-" is not blank, so this call never returns to this method through lookup's blank
        // branch.
        Long idEquipe = lookup(reportEtlContext, codigo);
        if (idEquipe == null) {
            Record record = new Record(tbDimEquipe);
            record.set(tbDimEquipe.coSeqDimEquipe, ID_DIM_NAO_INFORMADO);
            String nome = "SEM EQUIPE";
            record.set(tbDimEquipe.noEquipe, nome);
            record.set(tbDimEquipe.nuIne, codigo);
            record.set(tbDimEquipe.stRegistroValido, DimensaoEstadoRegistroEnum.VALIDO);
            record.set(tbDimEquipe.dsFiltro, codigo + " " + StringUtils.stripAccents(nome.toLowerCase()));

            reportEtlContext.insert(record);
            lookup(reportEtlContext, codigo);
            // The fixed constant is returned directly instead of the result of the lookup above.
            return ETLConstants.ID_DIM_NAO_INFORMADO;
        }

        return idEquipe;
    }

    /**
     * Creates a new cached context on every call, so nothing is shared between calls.
     */
    public Long lookup(String nuIne) throws ETLException {
        return lookup(reportEtlContextFactory.createWithCache(), nuIne);
    }

    public Long lookup(ReportEtlContext reportEtlContext, String codigo) throws ETLException {
        // Null, empty or whitespace-only codes resolve to the placeholder id instead of being
        // searched.
        codigo = StringUtils.trimToNull(codigo);
        if (codigo == null) {
            return createEmptyRecord(reportEtlContext);
        }
        SettingsLookupProcess set = new SettingsLookupProcess()
                .table(tbDimEquipe)
                .result(tbDimEquipe.coSeqDimEquipe)
                .collumnIdentifier(tbDimEquipe.nuIne)
                .predicate(tbDimEquipe.nuIne.like(codigo));

        return (Long) reportEtlContext.lookup(set);
    }

    public PageDTO<DimensaoEquipeSearchDTO> loadPage(final DimensaoEquipeSearchSeletor seletor, int page, int maxRecords) {
        final SqlQueryCommandExecutor executor = new SqlQueryCommandExecutor(sqlContext);
        return executor.executeQueryPaging(new SimpleSqlDslQueryCommand<String, DimensaoEquipeSearchDTO>() {

            @Override
            public Select<DimensaoEquipeSearchDTO> select() {
                Select<DimensaoEquipeSearchDTO> select = select(DimensaoEquipeSearchDTO.class);
                select.as(tbDimEquipe.coSeqDimEquipe, MDimensaoEquipeSearchDTO.meta.id);
                // Rows that normalize has not yet named still show a readable label instead of
                // null.
                select.as(tbDimEquipe.noEquipe.coalesce("INE N\u00c3O ENCONTRADO"), MDimensaoEquipeSearchDTO.meta.nome);
                select.as(tbDimEquipe.nuIne, MDimensaoEquipeSearchDTO.meta.ine);
                select.as(tbDimUnidadeSaude.nuCnes, MDimensaoEquipeSearchDTO.meta.cnes);
                
                select.as(tbDimUnidadeSaude.noUnidadeSaude.coalesce("CNES N\u00c3O ENCONTRADO")
                        , MDimensaoEquipeSearchDTO.meta.nomeUnidadeSaude);
                return select;
            }

            @Override
            public void query(SQLQuery<DimensaoEquipeSearchDTO> query) {
                // These are inner joins, so a team with no grouping filter row or no matching
                // health unit is left out of the results.
                query.from(tbDimEquipe)
                      .join(tbDimAgrupadorFiltro).on(tbDimEquipe.coSeqDimEquipe.eq(tbDimAgrupadorFiltro.coDimEquipe))
                      .join(tbDimUnidadeSaude).on(tbDimAgrupadorFiltro.coDimUnidadeSaude.eq(tbDimUnidadeSaude.coSeqDimUnidadeSaude))
                      ;
                
                if (seletor.getIne() != null) {
                    query.where(tbDimEquipe.nuIne.like(seletor.getIne()));
                }
                // filter is the command's free-text term. Diacritics are removed before it is
                // matched against dsFiltro, which normalize stores without accents.
                if (filter != null && !filter.trim().isEmpty()) {
                    query.where(tbDimEquipe.dsFiltro.like(QueryUtils.likeRemoveDiacritics(filter)));
                }
                if(seletor.getCnes() != null) {
                	query.where(tbDimUnidadeSaude.nuCnes.eq(seletor.getCnes()));
                }
                // The municipality join is added only when an IBGE code is requested. The equality
                // condition then drops rows with no municipality.
                if (seletor.getCodigoIbge() != null) {
                	query.leftJoin(tbDimMunicipio).on(tbDimMunicipio.coSeqDimMunicipio.eq(tbDimAgrupadorFiltro.coDimMunicipio));
            		query.where(tbDimMunicipio.coIbge.eq(seletor.getCodigoIbge()));
                }
                
                query.orderBy(tbDimEquipe.nuIne.asc(),tbDimUnidadeSaude.noUnidadeSaude.asc());
                
                // Grouping on every selected column collapses duplicate rows produced when several
                // grouping filter rows link the same team and unit.
                query.groupBy(tbDimEquipe.coSeqDimEquipe, tbDimEquipe.noEquipe, tbDimEquipe.nuIne, tbDimUnidadeSaude.nuCnes, tbDimUnidadeSaude.noUnidadeSaude);
                
            }
        }, new PageSpec(page, maxRecords, null), seletor.getQuery());
    }
}
