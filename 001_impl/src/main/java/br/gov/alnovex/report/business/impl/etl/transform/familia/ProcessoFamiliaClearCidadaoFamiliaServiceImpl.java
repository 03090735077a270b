/*
 * Marks CALCULAR_ARVORE on each citizen record that heads a family of a household record already
 * at CALCULAR_ARVORE. It reads the household state, so it depends on the steps that queue
 * households having run first. Marked citizens are then handled like those queued directly.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULAR_ARVORE;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia.tbFatCadDomFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.core.SingleProcessor;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.types.dsl.BooleanExpression;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Os consolidados do FCI responsáveis por uma família de domicílio a refazer passam a
 * CALCULAR_ARVORE, para que suas famílias em outros domicílios sejam refeitas junto.
 */
@Component
public class ProcessoFamiliaClearCidadaoFamiliaServiceImpl implements SingleProcessor {

	@Inject
	private SQLContext sqlContext;

	/**
	 * O cidadão é o responsável da família pelo CNS ou pelo CPF.
	 */
	static BooleanExpression responsavel(QTbFatCadDomFamilia familia, QTbFatCidadao cidadao) {
		// Either identifier is enough to match. A family whose responsible CNS is null can still
		// match by CPF, because an SQL comparison with NULL is never true.
		return familia.nuCnsResponsavel.eq(cidadao.nuCns).or(familia.nuCpfResponsavel.eq(cidadao.nuCpfCidadao));
	}

	@Override
	public boolean process(ReportEtlChannelContext context) {
		// ne(CALCULAR_ARVORE) writes only the rows that actually change. The correlated EXISTS
		// needs just one matching family in any queued household, so a citizen who heads several
		// such families is still updated once.
		sqlContext.update(tbFatCidadao)
				.set(tbFatCidadao.stProcessoFamilia, CALCULAR_ARVORE)
				.where(tbFatCidadao.stProcessoFamilia.ne(CALCULAR_ARVORE), sqlContext.subQuery()
						.from(tbFatCadDomFamilia)
						.join(tbFatCadDomiciliar).on(tbFatCadDomiciliar.coSeqFatCadDomiciliar.eq(tbFatCadDomFamilia.coFatCadDomiciliar))
						.where(tbFatCadDomiciliar.stProcessoFamilia.eq(CALCULAR_ARVORE), responsavel(tbFatCadDomFamilia, tbFatCidadao))
						.exists())
				.execute();
		return true;
	}
}
