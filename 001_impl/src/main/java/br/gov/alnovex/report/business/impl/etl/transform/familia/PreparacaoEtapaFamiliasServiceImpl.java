/*
 * Selects every household registration in CALCULAR_ARVORE, the state the household-clearing
 * selection excludes, and names coSeqFatCadDomiciliar as the id.
 */
package br.gov.alnovex.report.business.impl.etl.transform.familia;

import static br.gov.alnovex.report.business.impl.etl.transform.familia.FamiliaControleProcessamentoArvoreConstants.CALCULAR_ARVORE;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;

import br.gov.alnovex.report.business.impl.etl.core.pagination.AbstractAuxTableInsertProcessor;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.SQLQuery;

import org.springframework.stereotype.Component;

/**
 * Enfileira os cadastros domiciliares cujas famílias serão refeitas (CALCULAR_ARVORE).
 */
@Component
public class PreparacaoEtapaFamiliasServiceImpl extends AbstractAuxTableInsertProcessor {

	@Override
	protected SQLQuery<?> insertSelectionQuery() {
		// Rows in PREPARAR_REGISTROS or CALCULADO, or with a null state, are not selected.
		return sqlContext.subQuery().from(tbFatCadDomiciliar).where(tbFatCadDomiciliar.stProcessoFamilia.eq(CALCULAR_ARVORE));
	}

	@Override
	protected NumberPath<Long> getIdColumn() {
		return tbFatCadDomiciliar.coSeqFatCadDomiciliar;
	}
}
