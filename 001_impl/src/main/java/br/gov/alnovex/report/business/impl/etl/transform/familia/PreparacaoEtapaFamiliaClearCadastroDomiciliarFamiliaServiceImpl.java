/*
 * Selects household registrations for the queue when any of their families has a responsible
 * person whose FCI consolidation row is in CALCULAR_ARVORE. Registrations already in that state
 * are skipped. The join between family and citizen comes from
 * ProcessoFamiliaClearCidadaoServiceImpl.responsavel.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULAR_ARVORE;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia.tbFatCadDomFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;

import br.gov.alnovex.report.business.impl.etl.core.pagination.AbstractAuxTableInsertProcessor;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.SQLQuery;

import org.springframework.stereotype.Component;

/**
 * Enfileira os cadastros domiciliares ainda não marcados com uma família cujo responsável é um
 * consolidado do FCI em CALCULAR_ARVORE.
 */
@Component
public class PreparacaoEtapaFamiliaClearCadastroDomiciliarFamiliaServiceImpl extends AbstractAuxTableInsertProcessor {

	@Override
	protected SQLQuery<?> insertSelectionQuery() {
		// The ne filter keeps a household already in CALCULAR_ARVORE out of the queue. A null
		// stProcessoFamilia also fails ne in SQL, so such rows are not queued. The EXISTS subquery
		// is correlated on coSeqFatCadDomiciliar, so one matching family is enough, and a
		// household with several matching families still yields a single row.
		return sqlContext.subQuery()
				.from(tbFatCadDomiciliar)
				.where(tbFatCadDomiciliar.stProcessoFamilia.ne(CALCULAR_ARVORE), sqlContext.subQuery()
						.from(tbFatCadDomFamilia)
						.join(tbFatCidadao).on(ProcessoFamiliaClearCidadaoFamiliaServiceImpl.responsavel(tbFatCadDomFamilia, tbFatCidadao))
						.where(tbFatCadDomFamilia.coFatCadDomiciliar.eq(tbFatCadDomiciliar.coSeqFatCadDomiciliar),
								tbFatCidadao.stProcessoFamilia.eq(CALCULAR_ARVORE))
						.exists());
	}

	@Override
	protected NumberPath<Long> getIdColumn() {
		return tbFatCadDomiciliar.coSeqFatCadDomiciliar;
	}
}
