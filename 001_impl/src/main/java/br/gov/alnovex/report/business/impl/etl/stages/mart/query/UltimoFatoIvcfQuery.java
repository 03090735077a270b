package br.gov.alnovex.report.business.impl.etl.stages.mart.query;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatIvcf.tbFatIvcf;

import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatIvcf;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.SQLQuery;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Loads, for each given citizen id, the IVCF fact row with the most recent dtResultado, keyed by
 * coFatCidadaoPec.
 */
@RequiredArgsConstructor
@Component
public class UltimoFatoIvcfQuery {

    private final SQLContext sqlContext;
    /**
     * Alias of the ranked subquery; the two paths below name its columns so the outer query can
     * join and filter on them.
     */
    private final SimplePath<Void> path = Expressions.path(Void.class, "subUltimoFatoIvcf");
    private final NumberPath<Long> coSeqFatIvcf = Expressions.numberPath(Long.class, path, "coFatIvcf");
    private final NumberPath<Long> rowNumber = Expressions.numberPath(Long.class, path, "rn");

    private SQLQuery<Tuple> subQuery(List<Long> coFatCidadaoIds) {
        final var qTbFatIvcf = new QTbFatIvcf("tbFatIvcf");

        // Numbers rows per citizen from newest dtResultado down, so rank 1 is the latest result.
        // Ties on dtResultado give one arbitrary row rank 1.
        SimpleExpression<Long> colRowNumber = SQLExpressions.rowNumber()
            .over()
            .partitionBy(qTbFatIvcf.coFatCidadaoPec)
            .orderBy(qTbFatIvcf.dtResultado.desc())
            .as(rowNumber);

        // Filtering by citizen inside the subquery keeps the window function from ranking the
        // whole fact table.
        return (SQLQuery<Tuple>) sqlContext.subQuery()
            .from((Expression)qTbFatIvcf)
            .where(qTbFatIvcf.coFatCidadaoPec.in(coFatCidadaoIds))
            .select(qTbFatIvcf.coSeqFatIvcf.as(coSeqFatIvcf), colRowNumber);
    }

    public Map<Long, IvcfDTO> loadUltimoIvcfByFatCidadao(List<Long> coFatCidadaos) {
        // Returns early because an IN over an empty list would not form a valid SQL predicate.
        if (coFatCidadaos.isEmpty()) {
            return Collections.emptyMap();
        }

        // Joins back on coSeqFatIvcf and keeps rank 1 only, so each citizen yields at most one
        // row. Citizens with no IVCF fact are absent from the map.
        final List<Tuple> results = (List<Tuple>) (Object) sqlContext.newQuery()
            .from(subQuery(coFatCidadaos), path)
            .join(tbFatIvcf)
            .on(tbFatIvcf.coSeqFatIvcf.eq(coSeqFatIvcf))
            .where(rowNumber.eq(1L))
            .select(tbFatIvcf.coSeqFatIvcf,
                tbFatIvcf.coFatCidadaoPec,
                tbFatIvcf.nuResultado,
                tbFatIvcf.dtResultado,
                tbFatIvcf.stSgIdade,
                tbFatIvcf.stSgPercepcaoSaude,
                tbFatIvcf.stSgAvdInstrumental,
                tbFatIvcf.stSgAvdBasica,
                tbFatIvcf.stSgCognicao,
                tbFatIvcf.stSgHumor,
                tbFatIvcf.stSgAlcancePreensaoPinca,
                tbFatIvcf.stSgCapAerobicaMuscular,
                tbFatIvcf.stSgMarcha,
                tbFatIvcf.stSgContinencia,
                tbFatIvcf.stSgVisao,
                tbFatIvcf.stSgAudicao,
                tbFatIvcf.stSgComorbidade)
            .fetch();

        final Map<Long, IvcfDTO> result = new HashMap<>();
        for (Tuple tuple : results) {
            Long coFatCidadaoPec = tuple.get(tbFatIvcf.coFatCidadaoPec);
            // Each citizen appears once after the rank filter, so put never overwrites an entry.
            result.put(coFatCidadaoPec, new IvcfDTO(
                tuple.get(tbFatIvcf.coSeqFatIvcf),
                tuple.get(tbFatIvcf.nuResultado),
                tuple.get(tbFatIvcf.dtResultado),
                tuple.get(tbFatIvcf.stSgIdade),
                tuple.get(tbFatIvcf.stSgPercepcaoSaude),
                tuple.get(tbFatIvcf.stSgAvdInstrumental),
                tuple.get(tbFatIvcf.stSgAvdBasica),
                tuple.get(tbFatIvcf.stSgCognicao),
                tuple.get(tbFatIvcf.stSgHumor),
                tuple.get(tbFatIvcf.stSgAlcancePreensaoPinca),
                tuple.get(tbFatIvcf.stSgCapAerobicaMuscular),
                tuple.get(tbFatIvcf.stSgMarcha),
                tuple.get(tbFatIvcf.stSgContinencia),
                tuple.get(tbFatIvcf.stSgVisao),
                tuple.get(tbFatIvcf.stSgAudicao),
                tuple.get(tbFatIvcf.stSgComorbidade)
            ));
        }

        return result;
    }

    public record IvcfDTO(Long coSeqFatIvcf,
                          Integer nuResultado,
                          Timestamp dtResultado,
                          Integer stSgIdade,
                          Integer stSgPercepcaoSaude,
                          Integer stSgAvdInstrumental,
                          Integer stSgAvdBasica,
                          Integer stSgCognicao,
                          Integer stSgHumor,
                          Integer stSgAlcancePreensaoPinca,
                          Integer stSgCapAerobicaMuscular,
                          Integer stSgMarcha,
                          Integer stSgContinencia,
                          Integer stSgVisao,
                          Integer stSgAudicao,
                          Integer stSgComorbidade) {}
}
