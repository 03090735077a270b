/*
 * Selects every FCI consolidation row whose family state is PREPARAR_REGISTROS, and names
 * coSeqFatCidadao as the id.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.PREPARAR_REGISTROS;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadao.tbFatCidadao;

import br.gov.alnovex.report.business.impl.etl.core.pagination.AbstractAuxTableInsertProcessor;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.SQLQuery;

import org.springframework.stereotype.Component;

/**
 * Enfileira os consolidados do FCI novos ou cuja vigência mudou (PREPARAR_REGISTROS).
 */
@Component
public class PreparacaoEtapaProcessoFamiliaClearCidadaoServiceImpl extends AbstractAuxTableInsertProcessor {

	@Override
	protected SQLQuery<?> insertSelectionQuery() {
		// The 0 here is the family constant PREPARAR_REGISTROS. It is not the timeline constant
		// CALCULADO, which is also 0 but applies to st_processo_linha_tempo.
		return sqlContext.subQuery().from(tbFatCidadao).where(tbFatCidadao.stProcessoFamilia.eq(PREPARAR_REGISTROS));
	}

	@Override
	protected NumberPath<Long> getIdColumn() {
		return tbFatCidadao.coSeqFatCidadao;
	}
}
