/*
 * Builds monthly series of ficha counts for a production summary by running one SQL query that
 * unions one grouped subquery per ficha type. Each public load method lists its ficha types.
 * createSubQuery turns each type into a subquery over the time dimension, left-joined to the
 * virtual fact that createVirtualFact builds for that type. loadQuery unions those subqueries,
 * sorts the rows by year, month and ficha title, and maps each row to a QueryDTO. For CSV output
 * every subquery also joins and groups by health unit, team, professional and CBO group, which
 * splits the rows further and fills the DTO descriptor fields.
 */
package br.gov.alnovex.report.business.impl.producaoseriehistorica.resumoproducao;

import br.gov.alnovex.report.business.api.DateReportUtils;
import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.relatorioficha.atendimentodomiciliar.VirtualFactFichaAtendimentoDomiciliar;
import br.gov.alnovex.report.business.impl.relatorioficha.atendimentoindividual.VirtualFactFichaAtendimentoIndividual;
import br.gov.alnovex.report.business.impl.relatorioficha.atendimentoodontologico.VirtualFactFichaAtendimentoOdontologica;
import br.gov.alnovex.report.business.impl.relatorioficha.atividadecoletiva.VirtualFactFichaAtividadeColetiva;
import br.gov.alnovex.report.business.impl.relatorioficha.avaliacaoelegibilidade.VirtualFactAvaliacaoElegibilidade;
import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.business.impl.relatorioficha.complementar.VirtualFactFichaComplementarZika;
import br.gov.alnovex.report.business.impl.relatorioficha.marcadoresconsumoalimentar.VirtualFactRelatorioFichaMarcadoresConsumoAlimentar;
import br.gov.alnovex.report.business.impl.relatorioficha.procedimento.VirtualFactRelatorioFichaProcedimentos;
import br.gov.alnovex.report.business.impl.relatorioficha.resumoproducao.VirtualFactProducaoFichaCadastroDomiciliar;
import br.gov.alnovex.report.business.impl.relatorioficha.resumoproducao.VirtualFactProducaoFichaCadastroIndividual;
import br.gov.alnovex.report.business.impl.relatorioficha.vacinacao.VirtualFactFatVacinacao;
import br.gov.alnovex.report.business.impl.relatorioficha.visitadomiciliar.VirtualFactFichaVisitaDomiciliar;
import br.gov.alnovex.report.common.api.painelquadros.QuadroType;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioProducaoSerieHistoricaSeletor;
import br.gov.alnovex.report.common.api.painelquadrosfichas.VirtualFactSelector;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEquipe;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimGrupoCbo;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimProfissional;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTempo;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimUnidadeSaude;
import br.gov.bradebex.esus.sql.ReportQueryDslSqlHelper;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.SQLQuery;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean whose only state is the injected SQLContext, so one instance can serve all report
 * calls.
 */
@Component
public class QueryReportProducaoSerieHistoricaResumoProducao {
    /**
     * Used for the outer union query and for every subquery, and handed to every virtual fact
     * built in createVirtualFact.
     */
    @Inject
    private SQLContext sqlContext;

    /**
     * Carrega as fichas desta relatorio relacionada a cadastro
     */
    @Transactional
    public List<QueryDTO> loadFichasDeCadastros(RelatorioProducaoSerieHistoricaSeletor seletor, QuadroType quadroType) throws ETLException {

        // Two branches, one per cadastro type. Of these, only CADASTRO_INDIVIDUAL gets identified
        // counts, because showValueIdentificado returns false for CADASTRO_DOMICILIAR.
        final SQLQuery<Tuple>[] listSubQuery = new SQLQuery[]{
                this.createSubQuery(PainelFichasQuadroTypes.CADASTRO_INDIVIDUAL, seletor, quadroType),
                this.createSubQuery(PainelFichasQuadroTypes.CADASTRO_DOMICILIAR, seletor, quadroType)
        };

        // The array order does not set the row order, because loadQuery sorts the union result
        // itself.
        return loadQuery(seletor, listSubQuery, quadroType);
    }


    /**
     * Carrega as fichas desta relatorio relacionada a fichas de producão
     */
    @Transactional
    public List<QueryDTO> loadFichasDeProducao(RelatorioProducaoSerieHistoricaSeletor seletor, QuadroType quadroType) throws ETLException {

        // Ten branches, one per production type. Six of them report identified counts;
        // ATIVIDADE_COLETIVA, AVALIACAO_ELEGIBILIDADE, COMPLEMENTAR_ZIKA and VACINACAO get a null
        // nuCns.
        final SQLQuery<Tuple>[] listSubQuery = new SQLQuery[]{
                this.createSubQuery(PainelFichasQuadroTypes.ATENDIMENTO_DOMICILIAR, seletor, quadroType),
                this.createSubQuery(PainelFichasQuadroTypes.ATENDIMENTO_INDIVIDUAL, seletor, quadroType),
                this.createSubQuery(PainelFichasQuadroTypes.ATENDIMENTO_ODONTOLOGICO, seletor, quadroType),
                this.createSubQuery(PainelFichasQuadroTypes.ATIVIDADE_COLETIVA, seletor, quadroType),
                this.createSubQuery(PainelFichasQuadroTypes.AVALIACAO_ELEGIBILIDADE, seletor, quadroType),
                this.createSubQuery(PainelFichasQuadroTypes.COMPLEMENTAR_ZIKA, seletor, quadroType),
                this.createSubQuery(PainelFichasQuadroTypes.MARCADORES_CONSUMO_ALIMENTAR, seletor, quadroType),
                this.createSubQuery(PainelFichasQuadroTypes.PROCEDIMENTO_INDIVIDUALIZADO, seletor, quadroType),
                this.createSubQuery(PainelFichasQuadroTypes.VACINACAO, seletor, quadroType),
                this.createSubQuery(PainelFichasQuadroTypes.VISITA_DOMICILIAR, seletor, quadroType)
        };

        return loadQuery(seletor, listSubQuery, quadroType);
    }

    /**
     * Monta a query de union a partir da lista de subquery que foi passada, ordena por ano, mês e tipo de ficha
     * e converte cada linha do resultado em um QueryDTO
     */
    private List<QueryDTO> loadQuery(RelatorioProducaoSerieHistoricaSeletor seletor, SQLQuery<Tuple>[] listSubQuery, QuadroType quadroType) throws ETLException {
        // These untyped paths refer to the column aliases that createSubQuery assigns ("nuAno",
        // "nuMes", "quantidade", "tipoFicha", "nuCns"). The names on both sides must stay equal
        // for the tuple lookups below to find the columns.
        final NumberPath<Integer> PATH_NU_ANO = Expressions.numberPath(Integer.class, "nuAno");
        final NumberPath<Integer> PATH_NU_MES = Expressions.numberPath(Integer.class, "nuMes");
        final NumberPath<Long> PATH_QUANTIDADE = Expressions.numberPath(Long.class, "quantidade");
        final StringPath PATH_TIPO_FICHA = Expressions.stringPath("tipoFicha");
        final NumberPath<Long> PATH_NU_CNS = Expressions.numberPath(Long.class, "nuCns");


        // The union takes its column list from the subqueries, which all select the same columns
        // in the same order. UNION drops duplicate rows, but the constant tipoFicha keeps the
        // branches apart, and grouping already makes rows within a branch distinct. Rows that tie
        // on year, month and title, such as several CSV descriptor combinations, come back in no
        // set order.
        List<Tuple> list = this.sqlContext.newQuery().union(listSubQuery)
                .orderBy(PATH_NU_ANO.asc(), PATH_NU_MES.asc(), PATH_TIPO_FICHA.asc()).list();
        // Filled in the sorted order of the union result, so callers receive rows by year, month
        // and title.
        List<QueryDTO> result = new LinkedList();

        // Builds one DTO per result row; a period that matches no time dimension rows gives an
        // empty list.
        for (Tuple tuple : list) {
            Integer nuAno = tuple.get(PATH_NU_ANO);
            Integer nuMes = tuple.get(PATH_NU_MES);
            String tipoFicha = tuple.get(PATH_TIPO_FICHA);
            // The SQL count comes back as a Long and is narrowed to an int for the DTO.
            Integer quantidade = tuple.get(PATH_QUANTIDADE).intValue();
            Long nuCns = tuple.get(PATH_NU_CNS);
            // The month and year label is derived from the same two numbers stored on the DTO.
            String descricaoMesAno = DateReportUtils.descricaoMesAno(nuMes.longValue(), nuAno.longValue());
            QueryDTO dto = new QueryDTO();
            dto.setNuAno(nuAno);
            dto.setNuMes(nuMes);
            dto.setValue(quantidade);
            dto.setDescricao(tipoFicha);
            dto.setDescricaoMesAno(descricaoMesAno);
            // nuCns is null for types where showValueIdentificado is false, so those DTOs keep
            // identificados and naoIdentificados null. For identified types it is a count:
            // quantidade 10 with nuCns 7 gives identificados 7 and naoIdentificados 3, and a month
            // without facts gives 0 and 0.
            if (nuCns != null) {
                dto.setIdentificados(nuCns.intValue());
                dto.setNaoIdentificados(quantidade - nuCns.intValue());
            }
            // Only CSV subqueries select these descriptor columns, so they are read only in that
            // case. Months without facts carry null descriptors because of the left joins.
            if (QuadroType.CSV_FILE.equals(quadroType)) {
                dto.setCoSeqDimUnidadeSaude(tuple.get(QTbDimUnidadeSaude.tbDimUnidadeSaude.coSeqDimUnidadeSaude));
                dto.setNuCnes(tuple.get(QTbDimUnidadeSaude.tbDimUnidadeSaude.nuCnes));
                dto.setNoUnidadeSaude(tuple.get(QTbDimUnidadeSaude.tbDimUnidadeSaude.noUnidadeSaude));
                dto.setCoSeqDimEquipe(tuple.get(QTbDimEquipe.tbDimEquipe.coSeqDimEquipe));
                dto.setNuIne(tuple.get(QTbDimEquipe.tbDimEquipe.nuIne));
                dto.setNoEquipe(tuple.get(QTbDimEquipe.tbDimEquipe.noEquipe));
                dto.setCoSeqDimProfissional(tuple.get(QTbDimProfissional.tbDimProfissional.coSeqDimProfissional));
                dto.setNuCns(tuple.get(QTbDimProfissional.tbDimProfissional.nuCns));
                dto.setNoProfissional(tuple.get(QTbDimProfissional.tbDimProfissional.noProfissional));
                dto.setNuGrupoCbo(tuple.get(QTbDimGrupoCbo.tbDimGrupoCbo.nuGrupoCbo));
                dto.setDsGrupoCbo(tuple.get(QTbDimGrupoCbo.tbDimGrupoCbo.dsGrupoCbo));
            }
            result.add(dto);
        }

        return result;
    }


    /**
     * Builds one union branch for a ficha type. It takes the time dimension rows inside the
     * selected period, left-joins the type's virtual fact and groups by year and month. It then
     * selects the year, the month, the fact count, the type title as a constant and the identified
     * count. Every branch must yield the same columns in the same order, which is why nuCns is
     * always selected and the CSV columns are added in one fixed sequence.
     */
    private SQLQuery<Tuple> createSubQuery(PainelFichasQuadroTypes quadroTypes, RelatorioProducaoSerieHistoricaSeletor seletor, QuadroType quadroType)
            throws ETLException {
        // For a CSV report the counts are also split by the descriptor dimensions joined below.
        final boolean isCsv = QuadroType.CSV_FILE.equals(quadroType);
        // Chooses between a real identified count and a typed null for the nuCns column.
        final boolean showCnsIdentificado = showValueIdentificado(quadroTypes);
        // Alias of the derived table that holds the virtual fact rows. The fact query must expose
        // coDimTempo always, the four descriptor keys when isCsv, and nuCns when the type reports
        // identified counts, all under these names.
        final SimplePath<Void> PATH_VF = Expressions.path(void.class, "virtualFact");
        final NumberPath<Long> PATH_VF_coDimTempo = Expressions.numberPath(Long.class, PATH_VF, "coDimTempo");
        final NumberPath<Long> PATH_VF_coDimUnidadeSaude = Expressions.numberPath(Long.class, PATH_VF, "coDimUnidadeSaude");
        final NumberPath<Long> PATH_VF_coDimEquipe = Expressions.numberPath(Long.class, PATH_VF, "coDimEquipe");
        final NumberPath<Long> PATH_VF_coDimProfissional = Expressions.numberPath(Long.class, PATH_VF, "coDimProfissional");
        final NumberPath<Long> PATH_VF_coDimCbo = Expressions.numberPath(Long.class, PATH_VF, "coDimCbo");
        final StringPath PATH_VF_NU_CNS = Expressions.stringPath(PATH_VF, "nuCns");
        // For fichas with identified counts, nuCns counts the rows whose nuCns is neither null nor
        // the padded placeholder string, and coalesce turns an empty group into 0; for other
        // fichas, NULLIF(COUNT(null), 0) always yields a null of the count type, so the column exists
        // in every union branch with the same type.
        final NumberExpression<Long> PATH_VF_nuCns = showCnsIdentificado ? PATH_VF_NU_CNS.nullif("0              ").count()
                .coalesce(Expressions.numberTemplate(Long.class, "0")).as("nuCns") : Expressions
                .numberTemplate(Long.class, "null").count().nullif(0L).as("nuCns");

        // The fact is built with the same alias path, so its query and the qualified columns above
        // refer to the same derived table.
        final VirtualFact<VirtualFactSelector> virtualFact = createVirtualFact(quadroTypes, PATH_VF);

        // Starting from the time dimension and left-joining the facts keeps every month of the
        // period in the result. COUNT on the fact's coDimTempo then counts only matched fact rows,
        // so a month without fichas shows 0 instead of disappearing.
        SQLQuery<?> subQuery = this.sqlContext.subQuery().from(QTbDimTempo.tbDimTempo)
                .leftJoin(virtualFact.getQuery(seletor), PATH_VF).on(QTbDimTempo.tbDimTempo.coSeqDimTempo.eq(PATH_VF_coDimTempo));
        // Left joins here let a fact whose descriptor key finds no match still be counted, with
        // null descriptors.
        if (isCsv) {
            subQuery = subQuery
                    .leftJoin(QTbDimUnidadeSaude.tbDimUnidadeSaude)
                    .on(PATH_VF_coDimUnidadeSaude.eq(QTbDimUnidadeSaude.tbDimUnidadeSaude.coSeqDimUnidadeSaude))
                    .leftJoin(QTbDimEquipe.tbDimEquipe).on((PATH_VF_coDimEquipe.eq(QTbDimEquipe.tbDimEquipe.coSeqDimEquipe)))
                    .leftJoin(QTbDimProfissional.tbDimProfissional)
                    .on(PATH_VF_coDimProfissional.eq(QTbDimProfissional.tbDimProfissional.coSeqDimProfissional))
                    .leftJoin(QTbDimGrupoCbo.tbDimGrupoCbo)
                    .on(PATH_VF_coDimCbo.eq(QTbDimGrupoCbo.tbDimGrupoCbo.coDimCbo));
        }

        // The period filter is on the time dimension key, so it also limits which fact rows can
        // join.
        subQuery.where(ReportQueryDslSqlHelper.between(QTbDimTempo.tbDimTempo.coSeqDimTempo, seletor.getPeriodo()))
                .groupBy(QTbDimTempo.tbDimTempo.nuAno, QTbDimTempo.tbDimTempo.nuMes);

        // Each descriptor selected below is also grouped here, as SQL requires for columns outside
        // aggregates. This splits each month into one row per combination of unit, team,
        // professional and CBO group.
        if (isCsv) {
            subQuery.groupBy(QTbDimUnidadeSaude.tbDimUnidadeSaude.coSeqDimUnidadeSaude, QTbDimUnidadeSaude.tbDimUnidadeSaude.nuCnes,
                    QTbDimUnidadeSaude.tbDimUnidadeSaude.noUnidadeSaude, QTbDimEquipe.tbDimEquipe.coSeqDimEquipe,
                    QTbDimEquipe.tbDimEquipe.nuIne, QTbDimEquipe.tbDimEquipe.noEquipe,
                    QTbDimProfissional.tbDimProfissional.coSeqDimProfissional, QTbDimProfissional.tbDimProfissional.nuCns,
                    QTbDimProfissional.tbDimProfissional.noProfissional, QTbDimGrupoCbo.tbDimGrupoCbo.nuGrupoCbo,
                    QTbDimGrupoCbo.tbDimGrupoCbo.dsGrupoCbo);
        }

        // The order of the first five expressions sets the column order shared by every union
        // branch.
        List<Expression<?>> selects = new LinkedList();
        // The title goes in as a constant aliased tipoFicha, so loadQuery can tell the branches
        // apart and sort on it.
        selects.addAll(Arrays.asList(QTbDimTempo.tbDimTempo.nuAno.as("nuAno"), QTbDimTempo.tbDimTempo.nuMes.as("nuMes"),
                PATH_VF_coDimTempo.count().as("quantidade"),
                Expressions.constantAs(quadroTypes.getTitle(), Expressions.stringPath("tipoFicha")), PATH_VF_nuCns));

        // Same columns in the same order as in the group-by, so all CSV branches line up in the
        // union.
        if (isCsv) {
            selects.addAll(Arrays.asList(QTbDimUnidadeSaude.tbDimUnidadeSaude.coSeqDimUnidadeSaude,
                    QTbDimUnidadeSaude.tbDimUnidadeSaude.nuCnes, QTbDimUnidadeSaude.tbDimUnidadeSaude.noUnidadeSaude,
                    QTbDimEquipe.tbDimEquipe.coSeqDimEquipe, QTbDimEquipe.tbDimEquipe.nuIne, QTbDimEquipe.tbDimEquipe.noEquipe,
                    QTbDimProfissional.tbDimProfissional.coSeqDimProfissional, QTbDimProfissional.tbDimProfissional.nuCns,
                    QTbDimProfissional.tbDimProfissional.noProfissional, QTbDimGrupoCbo.tbDimGrupoCbo.nuGrupoCbo,
                    QTbDimGrupoCbo.tbDimGrupoCbo.dsGrupoCbo));
        }

        // Returned without running; loadQuery executes it as one member of the union.
        return subQuery.select(selects.toArray(new Expression[selects.size()]));
    }

    /**
     * Maps a ficha type to the virtual fact whose query supplies that type's rows. Each fact is
     * aliased with PATH_VF and shares this bean's SQLContext, and a new instance is created on
     * each call. Types without a case throw ETLException naming the type, so adding a type to a
     * load method also needs a case here.
     */
    public VirtualFact<VirtualFactSelector> createVirtualFact(PainelFichasQuadroTypes fichasQuadroTypes, SimplePath<Void> PATH_VF)
            throws ETLException {
        final VirtualFact fact;
        switch (fichasQuadroTypes) {
            case CADASTRO_INDIVIDUAL:
                fact = new VirtualFactProducaoFichaCadastroIndividual(PATH_VF, this.sqlContext);
                break;
            case CADASTRO_DOMICILIAR:
                fact = new VirtualFactProducaoFichaCadastroDomiciliar(PATH_VF, this.sqlContext);
                break;
            case ATENDIMENTO_DOMICILIAR:
                fact = new VirtualFactFichaAtendimentoDomiciliar(PATH_VF, this.sqlContext);
                break;
            case ATENDIMENTO_INDIVIDUAL:
                fact = new VirtualFactFichaAtendimentoIndividual(PATH_VF, this.sqlContext);
                break;
            case ATENDIMENTO_ODONTOLOGICO:
                fact = new VirtualFactFichaAtendimentoOdontologica(PATH_VF, this.sqlContext);
                break;
            case ATIVIDADE_COLETIVA:
                fact = new VirtualFactFichaAtividadeColetiva(PATH_VF, this.sqlContext);
                break;
            case AVALIACAO_ELEGIBILIDADE:
                fact = new VirtualFactAvaliacaoElegibilidade(PATH_VF, this.sqlContext);
                break;
            case COMPLEMENTAR_ZIKA:
                fact = new VirtualFactFichaComplementarZika(PATH_VF, this.sqlContext);
                break;
            case MARCADORES_CONSUMO_ALIMENTAR:
                fact = new VirtualFactRelatorioFichaMarcadoresConsumoAlimentar(PATH_VF, this.sqlContext);
                break;
            case PROCEDIMENTO_INDIVIDUALIZADO:
                fact = new VirtualFactRelatorioFichaProcedimentos(PATH_VF, this.sqlContext);
                break;
            case VACINACAO:
                fact = new VirtualFactFatVacinacao(PATH_VF, this.sqlContext);
                break;
            case VISITA_DOMICILIAR:
                fact = new VirtualFactFichaVisitaDomiciliar(PATH_VF, this.sqlContext);
                break;
            // Reached by any type that has no case above; the message uses the type's name.
            default:
                throw new ETLException(
                        "Tipo de ficha " + fichasQuadroTypes.getName() + " não permite relatório de serie histórica");
        }
        return fact;
    }

    /**
     * Tells which ficha types split their counts into identified and unidentified. Seven types
     * return true and every other type returns false. createSubQuery uses the result to choose
     * between a real nuCns count and a typed null column.
     */
    public boolean showValueIdentificado(PainelFichasQuadroTypes fichasQuadroTypes) throws ETLException {
        switch (fichasQuadroTypes) {
            case CADASTRO_INDIVIDUAL:
            case ATENDIMENTO_DOMICILIAR:
            case ATENDIMENTO_INDIVIDUAL:
            case ATENDIMENTO_ODONTOLOGICO:
            case MARCADORES_CONSUMO_ALIMENTAR:
            case PROCEDIMENTO_INDIVIDUALIZADO:
            case VISITA_DOMICILIAR:
                return true;
            default:
                return false;
        }
    }

    /**
     * One result line: a month, a ficha type and its count, plus identified and unidentified
     * counts when the type supports them. The descriptor fields are set for CSV queries only.
     */
    public class QueryDTO {
        /**
         * Year and month come from the time dimension group, so every month of the period appears
         * even with a zero count.
         */
        private Integer nuAno;
        private Integer nuMes;
        private String descricaoMesAno;
        /**
         * Holds the ficha type title taken from the constant tipoFicha column.
         */
        private String descricao;
        /**
         * Number of fact rows matched to the month, or to the month and descriptor combination for
         * CSV.
         */
        private Integer value;
        /**
         * Count of rows with a valid CNS; stays null for types without identified counts.
         */
        private Integer identificados;
        /**
         * Computed as value minus identificados, and null whenever identificados is null.
         */
        private Integer naoIdentificados;
        //Se for relatório de csv os descritores
        private Long coSeqDimUnidadeSaude;
        private String nuCnes;
        private String noUnidadeSaude;
        private Long coSeqDimEquipe;
        private String nuIne;
        private String noEquipe;
        private Long coSeqDimProfissional;
        private String nuCns;
        private String noProfissional;
        private String nuGrupoCbo;
        private String dsGrupoCbo;

        public Integer getNuAno() {
            return nuAno;
        }

        public Integer getNuMes() {
            return nuMes;
        }

        public String getDescricaoMesAno() {
            return descricaoMesAno;
        }

        public String getDescricao() {
            return descricao;
        }

        public Integer getValue() {
            return value;
        }

        public Integer getIdentificados() {
            return identificados;
        }

        public Integer getNaoIdentificados() {
            return naoIdentificados;
        }

        public Long getCoSeqDimUnidadeSaude() {
            return coSeqDimUnidadeSaude;
        }

        public String getNuCnes() {
            return nuCnes;
        }

        public String getNoUnidadeSaude() {
            return noUnidadeSaude;
        }

        public Long getCoSeqDimEquipe() {
            return coSeqDimEquipe;
        }

        public String getNuIne() {
            return nuIne;
        }

        public String getNoEquipe() {
            return noEquipe;
        }

        public Long getCoSeqDimProfissional() {
            return coSeqDimProfissional;
        }

        public String getNuCns() {
            return nuCns;
        }

        public String getNoProfissional() {
            return noProfissional;
        }

        public String getNuGrupoCbo() {
            return nuGrupoCbo;
        }

        public String getDsGrupoCbo() {
            return dsGrupoCbo;
        }

        public void setNuAno(final Integer nuAno) {
            this.nuAno = nuAno;
        }

        public void setNuMes(final Integer nuMes) {
            this.nuMes = nuMes;
        }

        public void setDescricaoMesAno(final String descricaoMesAno) {
            this.descricaoMesAno = descricaoMesAno;
        }

        public void setDescricao(final String descricao) {
            this.descricao = descricao;
        }

        public void setValue(final Integer value) {
            this.value = value;
        }

        public void setIdentificados(final Integer identificados) {
            this.identificados = identificados;
        }

        public void setNaoIdentificados(final Integer naoIdentificados) {
            this.naoIdentificados = naoIdentificados;
        }

        public void setCoSeqDimUnidadeSaude(final Long coSeqDimUnidadeSaude) {
            this.coSeqDimUnidadeSaude = coSeqDimUnidadeSaude;
        }

        public void setNuCnes(final String nuCnes) {
            this.nuCnes = nuCnes;
        }

        public void setNoUnidadeSaude(final String noUnidadeSaude) {
            this.noUnidadeSaude = noUnidadeSaude;
        }

        public void setCoSeqDimEquipe(final Long coSeqDimEquipe) {
            this.coSeqDimEquipe = coSeqDimEquipe;
        }

        public void setNuIne(final String nuIne) {
            this.nuIne = nuIne;
        }

        public void setNoEquipe(final String noEquipe) {
            this.noEquipe = noEquipe;
        }

        public void setCoSeqDimProfissional(final Long coSeqDimProfissional) {
            this.coSeqDimProfissional = coSeqDimProfissional;
        }

        public void setNuCns(final String nuCns) {
            this.nuCns = nuCns;
        }

        public void setNoProfissional(final String noProfissional) {
            this.noProfissional = noProfissional;
        }

        public void setNuGrupoCbo(final String nuGrupoCbo) {
            this.nuGrupoCbo = nuGrupoCbo;
        }

        public void setDsGrupoCbo(final String dsGrupoCbo) {
            this.dsGrupoCbo = dsGrupoCbo;
        }
    }

    /**
     * Representa o resultado do quadro Resumo Produção do painel de fichas
     */
    public static class ResultDTO {
        /**
         * Holds the same row type that loadFichasDeCadastros returns.
         */
        private Collection<QueryDTO> fichasDeCadastros;
        /**
         * Holds the same row type that loadFichasDeProducao returns.
         */
        private Collection<QueryDTO> fichasDeProducao;

        public Collection<QueryDTO> getFichasDeCadastros() {
            return fichasDeCadastros;
        }

        public Collection<QueryDTO> getFichasDeProducao() {
            return fichasDeProducao;
        }

        public void setFichasDeCadastros(final Collection<QueryDTO> fichasDeCadastros) {
            this.fichasDeCadastros = fichasDeCadastros;
        }

        public void setFichasDeProducao(final Collection<QueryDTO> fichasDeProducao) {
            this.fichasDeProducao = fichasDeProducao;
        }

    }
}
