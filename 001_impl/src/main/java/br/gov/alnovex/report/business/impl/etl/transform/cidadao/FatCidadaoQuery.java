package br.gov.alnovex.report.business.impl.etl.transform.cidadao;

import static br.gov.alnovex.report.business.impl.etl.transform.cidadao.CidadaoControleProcessamentoArvoreConstants.CALCULAR_ARVORE;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;

import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLQuery;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;

/**
 * Consultas sobre tb_fat_cidadao: os ids cuja linha do tempo falta calcular e as versões de um
 * mesmo cidadão.
 */
@Component
public class FatCidadaoQuery {

	/**
	 * A second alias of tb_fat_cidadao, so the subquery can join the target row against every row.
	 */
	private static final QTbFatCidadao alvo = new QTbFatCidadao("alvo");

	@Inject
	private SQLContext sqlContext;

	/**
	 * Menor e maior id pendentes; os dois nulos quando não há pendência.
	 */
	public Pair<Long, Long> findMinMaxPendingProcessingIds() {
		// An aggregate with no GROUP BY always returns one row, so minMax is never null.
		Tuple minMax = sqlContext.newQuery().from(tbFatCidadao)
				.where(tbFatCidadao.stProcessoLinhaTempo.eq(CALCULAR_ARVORE))
				.select(tbFatCidadao.coSeqFatCidadao.min(), tbFatCidadao.coSeqFatCidadao.max())
				.fetchOne();
		return Pair.of(minMax.get(0, Long.class), minMax.get(1, Long.class));
	}

	/**
	 * Both bounds are inclusive, and ids come back in ascending order.
	 */
	public List<Long> findPendingProcessingIds(Long idMin, Long idMax) {
		return sqlContext.newQuery().from(tbFatCidadao)
				.where(tbFatCidadao.coSeqFatCidadao.between(idMin, idMax)
						.and(tbFatCidadao.stProcessoLinhaTempo.eq(CALCULAR_ARVORE)))
				.orderBy(tbFatCidadao.coSeqFatCidadao.asc())
				.select(tbFatCidadao.coSeqFatCidadao)
				.fetch();
	}

	/**
	 * Subconsulta dos ids das versões do mesmo cidadão da linha coSeqFatCidadao, ela inclusive. A
	 * carga inicial deixa o CNS fixo "0" quando há CPF e o CPF fixo "0" quando só há CNS, então o
	 * par (CPF, CNS) identifica a pessoa; sem ele a linha só se compara consigo mesma.
	 */
	public SQLQuery<Long> versoesDoCidadao(Long coSeqFatCidadao) {
		// The OR keeps the target row even when its CPF or CNS is null, since SQL equality with
		// null never holds.
		return sqlContext.subQuery()
				.from(tbFatCidadao)
				.join(alvo).on(tbFatCidadao.nuCpfCidadao.eq(alvo.nuCpfCidadao).and(tbFatCidadao.nuCns.eq(alvo.nuCns))
						.or(tbFatCidadao.coSeqFatCidadao.eq(alvo.coSeqFatCidadao)))
				.where(alvo.coSeqFatCidadao.eq(coSeqFatCidadao))
				.select(tbFatCidadao.coSeqFatCidadao);
	}
}
